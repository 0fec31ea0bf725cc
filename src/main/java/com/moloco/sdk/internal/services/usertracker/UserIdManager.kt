/*
 * Returns a stored user id, generating and saving one when none exists, and clears it on request.
 * Both calls hold one shared mutex, so concurrent first calls cannot each generate and save
 * different ids.
 */
package com.moloco.sdk.internal.services.usertracker

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class UserIdManager(
    private val idGenerator: IdGenerator,
    private val idRepository: IdRepository,
) : UserActivity {
    private val mutex = Mutex()

    override suspend fun getId(): String =
        mutex.withLock {
            val savedId = idRepository.getId()
            return if (savedId == null) {
                idGenerator.generateId().also { idRepository.saveId(it) }
            } else {
                savedId
            }
        }

    override suspend fun clearId() =
        mutex.withLock {
            idRepository.clear()
        }
}

package com.moloco.sdk.internal.services.usertracker

import com.moloco.sdk.internal.services.SdkCore
import java.util.UUID

internal interface UserActivity {
    suspend fun getId(): String

    suspend fun clearId()
}

internal class IdGenerator {
    fun generateId(): String = UUID.randomUUID().toString()
}

/** Keeps the user id in the SDK's storage, across starts of the app. */
internal class IdRepository(private val storage: SdkCore) {
    fun getId(): String? = storage.getString(KEY)

    fun saveId(id: String) = storage.putString(KEY, id)

    fun clear() = storage.putString(KEY, null)

    private companion object {
        const val KEY = "user_id"
    }
}

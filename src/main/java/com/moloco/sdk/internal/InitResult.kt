package com.moloco.sdk.internal

sealed class InitResult<out S, out F> {
    data class InitSuccess<out S>(val value: S) : InitResult<S, Nothing>()

    /** [code] is the HTTP status of a refusal, or null when there was no answer. */
    data class InitFailure<out F>(val code: F?, val description: String) : InitResult<Nothing, F>()
}

package io.dravoza.dna.core.utils

import io.dravoza.dna.core.http.circuitbreaker.ExecutionResult
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call

/**
 * Enqueues the call and suspends until its response is loaded as a string; cancelling the
 * coroutine cancels the call.
 */
internal suspend fun Call.await(): ExecutionResult<LoadedStringResponse> =
    suspendCancellableCoroutine { cont ->
        cont.invokeOnCancellation(LoadStringCancelHandler(this))
        enqueue(LoadStringCallback(cont, this))
    }

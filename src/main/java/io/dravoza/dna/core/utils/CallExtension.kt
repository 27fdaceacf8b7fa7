/*
 * Turns OkHttp's callback-based enqueue into suspending calls that resume once, from whichever
 * callback OkHttp invokes. Cancelling the waiting coroutine cancels the underlying Call.
 * executeCancellably hands the open Response to a caller-supplied block and wraps the outcome in
 * an ExecutionResult. loadStringCancellably reads the whole response into a LoadedStringResponse
 * and unwraps the result with getOrThrow.
 */
package io.dravoza.dna.core.utils

import io.dravoza.dna.core.http.circuitbreaker.ExecutionResult
import io.dravoza.dna.core.log.LogLevel
import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger
import java.io.IOException
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * The block runs on OkHttp's callback thread inside response.use, so the Response is closed once
 * it returns; it must read the body then and not keep the Response.
 */
internal suspend inline fun <T> Call.executeCancellably(crossinline block: (response: Response) -> T): ExecutionResult<T> {
    Logger.d(LogScope.HTTP) { "Request -> ${request()}" }
    return suspendCancellableCoroutine { continuation ->
        continuation.invokeOnCancellation {
            try {
                Logger.d(LogScope.HTTP) { "Cancelling request -> ${request()}" }
                cancel()
            } catch (e: Exception) {
                // do nothing
            }
        }

        enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Logger.d(LogScope.HTTP, e) { "Exception while executing request -> ${call.request()}" }
                // Network failures become a failed ExecutionResult instead of being thrown into
                // the coroutine.
                continuation.resume(ExecutionResult.failure(e))
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    Logger.d(LogScope.HTTP) { "Successful response -> $response" }
                    // use closes the response even if block throws; that exception is caught below
                    // and also reported as a failure.
                    continuation.resume(ExecutionResult.success(response.use { block(it) }))
                } catch (e: Exception) {
                    Logger.d(LogScope.HTTP, e) { "Exception while processing response -> $response" }
                    continuation.resume(ExecutionResult.failure(e))
                }
            }
        })
    }
}

internal suspend inline fun Call.loadStringCancellably(): LoadedStringResponse {
    Logger.d(LogScope.HTTP) { "Request -> ${request()}" }
    // The type argument is explicit because the lambda result is unwrapped by getOrThrow rather
    // than returned as an ExecutionResult.
    return suspendCancellableCoroutine<ExecutionResult<LoadedStringResponse>> { continuation ->
        continuation.invokeOnCancellation {
            try {
                Logger.d(LogScope.HTTP) { "Cancelling request -> ${request()}" }
                cancel()
            } catch (e: Exception) {
                // do nothing
            }
        }

        enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Logger.d(LogScope.HTTP, e) { "Exception while executing request -> ${call.request()}" }
                continuation.resume(ExecutionResult.failure(e))
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    Logger.d(LogScope.HTTP) { "Successful response -> $response" }
                    continuation.resume(ExecutionResult.success(response.use {
                        LoadedStringResponse(
                            it.request().url(),
                            it.code(),
                            it.headers(),
                            it.body()?.contentType(),
                            it.body()?.string()
                        )
                    }))
                } catch (e: Exception) {
                    Logger.d(LogScope.HTTP, e) { "Exception while processing response -> $response" }
                    continuation.resume(ExecutionResult.failure(e))
                }
            }
        })
    }.getOrThrow()
}

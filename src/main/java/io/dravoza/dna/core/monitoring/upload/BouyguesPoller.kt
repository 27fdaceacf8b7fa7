/*
 * Fetches each configured upload-throttling URL over OkHttp and returns the response bodies keyed
 * by UTUrlType. The requests are built once from the strategy's URLs. poll() turns each call's
 * asynchronous callback into a suspending result, then pairs each body with the UTUrlType at the
 * same position. One unusable response makes the whole poll return null.
 */
package io.dravoza.dna.core.monitoring.upload

import io.dravoza.dna.core.http.circuitbreaker.ExecutionResult
import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger
import io.dravoza.dna.core.utils.LoadedStringResponse
import java.io.IOException
import kotlin.coroutines.resume
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

/**
 * The message is a lambda, so the log string is built only when the logger evaluates it.
 */
private inline fun logHttpDebug(throwable: Throwable? = null, message: () -> String) =
    Logger.d(LogScope.HTTP, throwable, message)

class BouyguesPoller(
    private val callFactory: Call.Factory,
    uploadThrottlingStrategy: UploadThrottlingStrategy
) : Poller {

    // The list order matters: poll matches the URL at index i to UTUrlType.values()[i].
    private val requests =
        uploadThrottlingStrategy
            .urls
            .map { Request.Builder().get().url(it).build() }

    // A response counts as usable only when its code is below 400 and its body has non-whitespace
    // text. For example, a 200 with body "  " fails, and so does a 302 with any body.
    private val loadResponseOkCheck = { it: LoadedStringResponse ->
        it.code < 400 && !it.body.isNullOrBlank()
    }

    override suspend fun poll(): Map<UTUrlType, String>? {
        // Each request runs in its own scope, which completes before the next request starts.
        val deferredReqRespPairs = requests
            .map { request ->
                coroutineScope {
                    async {
                        val call = callFactory.newCall(request)
                        logHttpDebug { "Request -> ${call.request()}" }

                        val result = suspendCancellableCoroutine<ExecutionResult<LoadedStringResponse>> { cont ->
                            cont.invokeOnCancellation {
                                try {
                                    logHttpDebug { "Cancelling request -> ${call.request()}" }
                                    call.cancel()
                                } catch (_: Exception) {
                                }
                            }

                            // Whichever callback OkHttp invokes resumes the continuation with
                            // either a success or a failure value.
                            call.enqueue(object : Callback {
                                override fun onFailure(call: Call, e: IOException) {
                                    logHttpDebug(e) { "Exception while executing request -> ${call.request()}" }
                                    cont.resume(ExecutionResult.failure(e))
                                }

                                override fun onResponse(call: Call, response: Response) {
                                    try {
                                        logHttpDebug { "Successful response -> $response" }
                                        cont.resume(
                                            response.use {
                                                ExecutionResult.success(
                                                    LoadedStringResponse(
                                                        response.request().url(),
                                                        response.code(),
                                                        response.headers(),
                                                        response.body()?.contentType(),
                                                        response.body()?.string()
                                                    )
                                                )
                                            }
                                        )
                                    } catch (e: Exception) {
                                        // An error while reading the body is passed back as a
                                        // failure value instead of being thrown on the OkHttp
                                        // callback thread.
                                        logHttpDebug(e) { "Exception while processing response -> $response" }
                                        cont.resume(ExecutionResult.failure(e))
                                    }
                                }
                            })
                        }
                        // The result is unwrapped with getOrThrow before it is paired with its
                        // request.
                        Pair(request, result.getOrThrow())
                    }
                }
            }
        // The awaits run in list order, so the first unusable response decides the outcome. If
        // every response passes, the map has one entry per request and survives the final size
        // check.
        return deferredReqRespPairs
            .mapIndexed { index, deferred ->
                val (request, response) = deferred.await()
                // For example, the body from the second URL is stored under the second UTUrlType
                // constant.
                UTUrlType.values()[index] to if (loadResponseOkCheck(response))
                    response.body
                else {
                    logHttpDebug { "[UPLOAD-TROT] UploadThrottler call failed for url -> ${request.url()}" }
                    // This is a non-local return: it exits poll itself with null, not just the
                    // mapping lambda.
                    return null
                }
            }
            .filterIsInstance<Pair<UTUrlType, String>>()
            .toMap()
            .takeIf { it.size == requests.size }
    }

}

/*
 * Connects an asynchronous OkHttp call to a suspended coroutine by resuming its continuation with
 * an ExecutionResult. A network IOException becomes a failure. A received response is read into a
 * LoadedStringResponse and becomes a success, and any exception while reading it becomes a failure
 * instead of escaping the callback.
 */
package io.dravoza.dna.core.utils

import io.dravoza.dna.core.http.circuitbreaker.ExecutionResult
import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import kotlin.coroutines.resume

internal class LoadStringCallback(
    private val cont: CancellableContinuation<ExecutionResult<LoadedStringResponse>>,
    private val call: Call
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        Logger.d(LogScope.HTTP, e) { "Exception while executing request -> ${call.request()}" }
        cont.resume(ExecutionResult.failure(e))
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            Logger.d(LogScope.HTTP) { "Successful response -> $response" }
            // The use block closes the response even if reading the body throws. The whole body is
            // read into a string here, and a missing body gives a null content type and null text
            // instead of an error.
            val loaded = response.use {
                LoadedStringResponse(
                    response.request().url(),
                    response.code(),
                    response.headers(),
                    response.body()?.contentType(),
                    response.body()?.string()
                )
            }
            cont.resume(ExecutionResult.success(loaded))
        } catch (e: Exception) {
            Logger.d(LogScope.HTTP, e) { "Exception while processing response -> $response" }
            cont.resume(ExecutionResult.failure(e))
        }
    }
}

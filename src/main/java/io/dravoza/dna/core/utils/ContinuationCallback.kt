/*
 * Bridges OkHttp's asynchronous Callback to a suspended coroutine. A transport error resumes it
 * with an ExecutionResult failure, and any other outcome resumes it with a success holding a
 * LoadedStringResponse. The response is read and closed inside the callback, so the coroutine
 * receives only copied values, never an open body.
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

internal class ContinuationCallback(
    private val cont: CancellableContinuation<ExecutionResult<LoadedStringResponse>>,
    private val requestCall: Call) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        Logger.d({ "Exception while executing request -> ${call.request()}" }, LogScope.HTTP, e)
        cont.resume(ExecutionResult.failure(e))
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            Logger.d({ "Successful response -> $response" }, LogScope.HTTP)
            // use closes the response even if reading the body throws; that exception is then
            // caught below and resumed as a failure.
            cont.resume(ExecutionResult.success(response.use {
                LoadedStringResponse(
                    response.request().url(),
                    response.code(),
                    response.headers(),
                    response.body()?.contentType(),
                    response.body()?.string()
                )
            }))
        } catch (e: Exception) {
            Logger.d({ "Exception while processing response -> $response" }, LogScope.HTTP, e)
            cont.resume(ExecutionResult.failure(e))
        }
    }
}

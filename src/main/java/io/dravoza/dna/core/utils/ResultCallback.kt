package io.dravoza.dna.core.utils

import io.dravoza.dna.core.http.circuitbreaker.ExecutionResult
import io.dravoza.dna.core.log.LogLevel
import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import kotlin.coroutines.resume

internal class ResultCallback<T>(
    private val cont: CancellableContinuation<ExecutionResult<T>>,
    private val call: Call,
    private val block: (Response) -> T
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        val level = LogLevel.DEBUG
        if (Logger.shouldLog(level)) {
            val message = Logger.logBuilder.makeFullLog(
                level, "Exception while executing request -> ${call.request()}", e, arrayOf(LogScope.HTTP)
            )
            Logger.sink.write(level, "[DNA]", message)
        }
        // Failures resume normally with a failure value, so the awaiting caller always gets an
        // ExecutionResult rather than an exception.
        cont.resume(ExecutionResult.failure(e))
    }

    /**
     * Any status code reaches block; nothing here treats a non-2xx response as a failure.
     */
    override fun onResponse(call: Call, response: Response) {
        try {
            val level = LogLevel.DEBUG
            if (Logger.shouldLog(level)) {
                val message = Logger.logBuilder.makeFullLog(
                    level, "Successful response -> $response", null, arrayOf(LogScope.HTTP)
                )
                Logger.sink.write(level, "[DNA]", message)
            }
            // use closes the response whether block returns or throws; a throw from block is
            // caught below and becomes a failure result.
            val value = response.use(block)
            cont.resume(ExecutionResult.success(value))
        } catch (e: Exception) {
            val level = LogLevel.DEBUG
            if (Logger.shouldLog(level)) {
                val message = Logger.logBuilder.makeFullLog(
                    level, "Exception while processing response -> $response", e, arrayOf(LogScope.HTTP)
                )
                Logger.sink.write(level, "[DNA]", message)
            }
            cont.resume(ExecutionResult.failure(e))
        }
    }
}

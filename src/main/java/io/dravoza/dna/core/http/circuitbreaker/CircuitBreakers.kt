/*
 * Runs OkHttp calls as suspending, retrying requests. executeCancellably turns OkHttp's
 * callback-based enqueue into a cancellable coroutine and folds I/O failures, response-handling
 * errors and successful results into an ExecutionResult. executeHttpRequest and
 * executeZonedHttpRequest loop over it. They return on success or on a failure that must not be
 * retried. Between attempts they wait the next value from the delay sequence, and they return
 * RetryExhaustedException once the delays run out or the coroutine stops being active. The zoned
 * variant needs a DnaCoroutineContext and rebuilds the request before each retry.
 */
package io.dravoza.dna.core.http.circuitbreaker

import io.dravoza.dna.core.context.DnaCoroutineContext
import io.dravoza.dna.core.log.LogLevel
import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger
import java.io.IOException
import javax.net.ssl.SSLException
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

/**
 * The coroutine resumes once, from whichever OkHttp callback fires, and exceptions thrown by block
 * are caught, so callback outcomes come back as ExecutionResult values rather than thrown
 * exceptions.
 */
private suspend fun <T> Call.Factory.executeCancellably(request: Request, block: (Response) -> T): ExecutionResult<T> {
    return suspendCancellableCoroutine { cont ->

        val httpCall = newCall(request)

        Logger.d(LogScope.BACKEND) { "Request -> $request" }

        // Cancelling the coroutine also cancels the OkHttp call; errors from cancel are swallowed
        // so the cancellation handler itself never throws.
        cont.invokeOnCancellation {
            try {
                Logger.d(LogScope.BACKEND) { "Cancelling request -> $request" }
                httpCall.cancel()
            } catch (ignore: Exception) {}
        }
        httpCall.enqueue(object : Callback {

            override fun onFailure(call: Call, e: IOException) {
                Logger.d(LogScope.BACKEND, e) { "Exception while executing request -> ${call.request()}" }
                // SSL failures become BackendSslException with the request in its message, while
                // other I/O failures pass through unchanged.
                if (e is SSLException) {
                    cont.resume(ExecutionResult.failure(BackendSslException(message = "Url: $request")))
                } else {
                    cont.resume(ExecutionResult.failure(e))
                }
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    Logger.d(LogScope.BACKEND) { "Successful response -> $response" }
                    // use closes the response once block returns or throws, so block must read
                    // everything it needs from the body before returning.
                    val value = response.use(block)
                    cont.resume(ExecutionResult.success(value))
                } catch (e: Exception) {
                    Logger.d(LogScope.BACKEND) { "Exception while processing response -> $response" }
                    cont.resume(ExecutionResult.failure<T>(e))
                }
            }

        })

    }
}

/**
 * One first attempt, then at most one retry per element of delaySequence: with delays 100, 200, a
 * third retryable failure returns RetryExhaustedException whose cause is that last failure, after
 * sleeping 100 ms and 200 ms.
 */
suspend fun <T> Call.Factory.executeHttpRequest(delaySequence: Sequence<Long>, request: Request, block: (Response) -> T): ExecutionResult<T> {
    val delayIterator = delaySequence.iterator()

    var executionResult = executeCancellably(request, block)
    while (true) {
        when {
            executionResult.isSuccess -> {
                return executionResult
            }
            executionResult.shouldNotRetry -> {
                return executionResult
            }
            executionResult.shouldRetry && !delayIterator.hasNext() -> {
                return ExecutionResult.failure(RetryExhaustedException(message = request.toString(), cause = executionResult.exceptionOrNull()))
            }
            else -> {
                // Each retryable failure goes to the CoroutineExceptionHandler in the context, if
                // there is one, before the wait, so intermediate errors are reported even though
                // the loop continues.
                executionResult.exceptionOrNull()?.let { exception ->
                    coroutineContext[CoroutineExceptionHandler]?.handleException(coroutineContext, exception)
                }
                val nextDelayMs = delayIterator.next()
                delay(nextDelayMs)
                // Checked after the wait so that a coroutine that is no longer active ends with a
                // cause-less RetryExhaustedException instead of sending another request.
                if (!coroutineContext.isActive) {
                    return ExecutionResult.failure(RetryExhaustedException(message = request.toString()))
                }
            }
        }
        executionResult = executeCancellably(request, block)
    }
}

/**
 * Throws IllegalArgumentException without a DnaCoroutineContext; buildRequest runs once up front
 * and again after every retry delay.
 */
suspend fun <T> Call.Factory.executeZonedHttpRequest(delaySequence: Sequence<Long>, buildRequest: suspend () -> Request, block: (Response) -> T): ExecutionResult<T> {
    if (coroutineContext[DnaCoroutineContext.Key] == null) {
        throw IllegalArgumentException("You tried to execute a Zoned http request but the backend context was missing")
    }

    var request = buildRequest()
    var delayIterator = delaySequence.iterator()

    var executionResult = executeCancellably(request, block)
    while (true) {
        when {
            executionResult.isSuccess -> {
                return executionResult
            }
            executionResult.shouldNotRetry -> {
                return executionResult
            }
            executionResult.shouldRetry && !delayIterator.hasNext() -> {
                return ExecutionResult.failure(RetryExhaustedException(message = request.toString(), cause = executionResult.exceptionOrNull()))
            }
            else -> {
                executionResult.exceptionOrNull()?.let { exception ->
                    coroutineContext[CoroutineExceptionHandler]?.handleException(coroutineContext, exception)
                }
                val nextDelayMs = delayIterator.next()
                delay(nextDelayMs)

                // A rebuilt request with another URL starts the delay sequence over
                val newRequest = buildRequest()
                // Only a URL change matters: a rebuilt request with the same URL is discarded.
                // With delays 100, 200 and a new URL after the 100 ms wait, the new URL gets a
                // fresh 100, 200; delaySequence must therefore allow more than one iteration.
                if (newRequest.url() != request.url()) {
                    delayIterator = delaySequence.iterator()
                    request = newRequest
                }
                if (!coroutineContext.isActive) {
                    return ExecutionResult.failure(RetryExhaustedException(message = request.toString()))
                }
            }
        }
        executionResult = executeCancellably(request, block)
    }
}

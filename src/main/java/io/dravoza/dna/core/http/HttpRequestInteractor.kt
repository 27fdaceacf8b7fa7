/*
 * Downloads binary content over HTTP when the script side asks, and reports the result through
 * HttpRequestHandler. Each getBinaryData call starts a coroutine that enqueues an OkHttp call and
 * suspends until the callback resumes it. It then reads the body into pooled buffers, adds them to
 * the BinaryDataStore and reports success or an error code. Running jobs are kept by request id so
 * that abort can cancel one. All jobs are children of one supervisor job, which close cancels.
 */
package io.dravoza.dna.core.http

import android.webkit.JavascriptInterface

import io.dravoza.dna.core.binary.store.BinaryData
import io.dravoza.dna.core.binary.store.BinaryDataStore
import io.dravoza.dna.core.binary.store.ChunkPool
import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.http.circuitbreaker.ExecutionResult
import io.dravoza.dna.core.js.PanamaInteractor
import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger
import io.dravoza.dna.core.proxy.server.codeDescription

import java.io.IOException
import java.net.SocketTimeoutException
import java.nio.ByteBuffer
import java.nio.channels.ReadableByteChannel
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

@DnaBean
class HttpRequestInteractor(private val callFactory: Call.Factory,
                            private val httpRequestHandler: HttpRequestHandler,
                            private val binaryDataStore: BinaryDataStore,
                            private val requestFactory: RequestFactory,
                            private val context: CoroutineContext,
                            private val chunkPool: ChunkPool) : PanamaInteractor, AutoCloseable {

    /**
     * This is the parent of every request job. Because it is a SupervisorJob, one failing child
     * does not cancel the others.
     */
    private val supervisor = SupervisorJob()

    /**
     * Maps each request id to its running job. A repeated id replaces the earlier entry, so abort
     * then reaches only the newer job.
     */
    private val store = ConcurrentHashMap<String, Job>()

    override fun name(): String = "HttpRequestInteractor"

    /**
     * Fills one borrowed chunkPool buffer for each slot of the array that allocate returns for the
     * content length. An unknown length (-1) or one above Int.MAX_VALUE throws IOException, which
     * ends as a 502 report.
     */
    private fun loadResponseBody(body: ResponseBody): Array<ByteBuffer?> {
        val contentLength = body.contentLength()
        if (contentLength < 0 || contentLength > Int.MAX_VALUE) {
            throw IOException("Unsupported response content length: $contentLength")
        }
        val resultBuffers = chunkPool.allocate(contentLength.toInt())
        try {
            val source: ReadableByteChannel = body.source()

            for (index in resultBuffers.indices) {
                val buffer = chunkPool.borrow()
                while (buffer.hasRemaining() && source.read(buffer) > 0);
                buffer.flip()
                resultBuffers[index] = buffer
            }
            return resultBuffers
        } catch (exception: Exception) {
            // On failure, the array and the buffers placed in it so far go back to the pool before
            // the exception is rethrown.
            chunkPool.recycle(resultBuffers)
            throw exception
        }
    }

    @Suppress("unused")
    @JavascriptInterface
    fun abort(requestId: String) {
        // Cancelling the job fires invokeOnCancellation, which cancels the OkHttp call. The
        // CancellationException branch then sends no response. An unknown id does nothing.
        store.remove(requestId)?.cancel()
    }

    @JavascriptInterface
    fun getBinaryData(requestId: String, url: String, encodedHeaders: String) {
        // Adding supervisor to the context makes it the parent job, so close reaches this job.
        val job = GlobalScope.launch(context + supervisor, CoroutineStart.LAZY) {
            // Declared outside the try so the error branches can include it in their message. It
            // stays null if building the request threw.
            var request: Request? = null
            try {
                request = requestFactory.buildGetRequest(url, encodedHeaders)
                val call = callFactory.newCall(request)
                Logger.d(LogScope.HTTP) { "Request -> ${call.request()}" }
                // Every callback path resumes with an ExecutionResult instead of throwing.
                // getOrThrow below then rethrows any failure inside the coroutine.
                val executionResult = suspendCancellableCoroutine<ExecutionResult<BinaryData>> { cont ->
                    cont.invokeOnCancellation {
                        try {
                            Logger.d(LogScope.HTTP) { "Cancelling request -> ${call.request()}" }
                            call.cancel()
                        } catch (exception: Exception) {
                            // Cancellation failures are ignored.
                        }
                    }
                    call.enqueue(object : Callback {
                        override fun onFailure(call: Call, e: IOException) {
                            Logger.d(LogScope.HTTP, e) { "Exception while executing request -> ${call.request()}" }
                            cont.resume(ExecutionResult.failure(e))
                        }

                        override fun onResponse(call: Call, response: Response) {
                            try {
                                Logger.d(LogScope.HTTP) { "Successful response -> $response" }
                                cont.resume(ExecutionResult.success(response.use {
                                    val code = response.code()
                                    // Only 200 and 206 count as success. For example, a 404 throws
                                    // here, is caught below, is resumed as a failure and is
                                    // rethrown by getOrThrow. It is then reported with code 404
                                    // and either the body text or codeDescription.
                                    if (code != 200 && code != 206) {
                                        throw UnexpectedCdnResponseCodeException(
                                            response.request(),
                                            response.code(),
                                            response.body()?.string() ?: codeDescription(response.code())
                                        )
                                    }
                                    response.body()!!.run {
                                        val buffers = loadResponseBody(this)
                                        BinaryData(chunks = buffers, size = contentLength().toInt())
                                    }
                                }))
                            } catch (exception: Exception) {
                                Logger.d(LogScope.HTTP, exception) { "Exception while processing response -> $response" }
                                cont.resume(ExecutionResult.failure(exception))
                            }
                        }
                    })
                }
                val binaryData = executionResult.getOrThrow()
                binaryDataStore.add(binaryData)
                httpRequestHandler.successfulResponse(
                    requestId = requestId,
                    binaryDataId = binaryData.id,
                    size = binaryData.size
                )
            } catch (cancellationException: CancellationException) {
                // Do nothing.
            } catch (codeException: UnexpectedCdnResponseCodeException) {
                // This exception is passed on unwrapped, while the other branches wrap theirs in
                // CdnRequestException with the request. If the context has no
                // CoroutineExceptionHandler, nothing is reported.
                coroutineContext[CoroutineExceptionHandler]?.handleException(kotlin.coroutines.coroutineContext, codeException)
                httpRequestHandler.unsuccessfulResponse(
                    requestId = requestId,
                    code = codeException.code,
                    message = codeException.body
                )
            } catch (socketException: SocketTimeoutException) {
                // SocketTimeoutException is an IOException, so this branch must stay ahead of the
                // general one for timeouts to map to 504.
                coroutineContext[CoroutineExceptionHandler]?.handleException(
                    context = kotlin.coroutines.coroutineContext,
                    exception = CdnRequestException("CDN request exception", "Request:$request", socketException)
                )
                httpRequestHandler.unsuccessfulResponse(
                    requestId = requestId,
                    code = 504,
                    message = "${socketException::class.java.name}: ${socketException.message}"
                )
            } catch (exception: Exception) {
                coroutineContext[CoroutineExceptionHandler]?.handleException(
                    context = kotlin.coroutines.coroutineContext,
                    exception = CdnRequestException("CDN request exception", "Request:$request", exception)
                )
                // Any other failure becomes a 502 carrying the class name and message. This
                // includes an IOException from onFailure and a missing content length.
                httpRequestHandler.unsuccessfulResponse(
                    requestId = requestId,
                    code = 502,
                    message = "${exception::class.java.name}: ${exception.message}"
                )
            } finally {
                store.remove(requestId)
            }
        }
        // Started only once stored, so the finally above cannot run before the insertion.
        store[requestId] = job
        job.start()
    }

    override fun close() {
        // Cancels every job started so far, which also cancels their OkHttp calls through the
        // cancellation hook.
        supervisor.cancel()
        store.clear()
    }
}

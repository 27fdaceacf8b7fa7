/*
 * Serves media segment requests by fetching each segment upstream with OkHttp and writing its
 * bytes back to the client. accept picks the URLs that the StreamFormat classes as segments.
 * execute builds a regular request through ProxyRequestFactory, waits for the asynchronous call
 * inside a cancellable coroutine, and sends the body with sendSegment. When no bytes come back,
 * the request goes to the ProxyRequestForwarder instead, so the client still gets an answer.
 */
package io.dravoza.dna.core.proxy

import io.dravoza.dna.core.context.config.StreamFormat
import io.dravoza.dna.core.http.circuitbreaker.ExecutionResult
import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.logger
import io.dravoza.dna.core.proxy.server.ProxyRequest
import io.dravoza.dna.core.proxy.server.keepAlive
import io.dravoza.dna.core.proxy.server.sendSegment
import java.io.IOException
import java.io.OutputStream
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class FallbackSegmentProxyEndpoint(
        private val callFactory: Call.Factory,
        private val proxyRequestFactory: ProxyRequestFactory,
        private val requestForwarder: ProxyRequestForwarder,
        private val streamFormat: StreamFormat
) : ProxyEndpoint {

    override fun accept(url: String): Boolean {
        return streamFormat.isSegmentUrl(url)
    }

    @Suppress("BlockingMethodInNonBlockingContext")
    override suspend fun execute(request: ProxyRequest, stream: OutputStream): Boolean {
        logger.i(scope = arrayOf(LogScope.BINARY, LogScope.HTTP)) { "[SEGMENT] Fallback segment endpoint for -> ${request.uri}" }
        val requestCall: Call = callFactory.newCall(proxyRequestFactory.buildRegularRequest(request))
        logger.d(scope = arrayOf(LogScope.HTTP)) { "Request -> ${requestCall.request()}" }

        val result = suspendCancellableCoroutine<ExecutionResult<ByteArray?>> { cont ->
            cont.invokeOnCancellation {
                try {
                    logger.d(scope = arrayOf(LogScope.HTTP)) { "Cancelling request -> ${requestCall.request()}" }
                    requestCall.cancel()
                } catch (e: Exception) { }
            }

            requestCall.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    logger.d(scope = arrayOf(LogScope.HTTP), throwable = e) { "Exception while executing request -> ${call.request()}" }
                    cont.resume(ExecutionResult.failure(e))
                }

                @Suppress("BlockingMethodInNonBlockingContext")
                override fun onResponse(call: Call, response: Response) {
                    cont.resume(
                            try {
                                logger.d(scope = arrayOf(LogScope.HTTP)) { "Successful response -> $response" }
                                response.use {
                                    // Only status 200 or 206 yields the body bytes. Any other
                                    // code, for example 404, becomes a success holding null, which
                                    // later triggers the fallback. use closes the response in
                                    // every case.
                                    ExecutionResult.success((if (response.code() == 200 || response.code() == 206) response.body()?.bytes() else null))
                                }
                            } catch (e: Exception) {
                                // Reading the body can throw after the response arrives, so the
                                // error becomes a failure result and the continuation is still
                                // resumed.
                                logger.d(scope = arrayOf(LogScope.HTTP), throwable = e) { "Exception while processing response -> $response" }
                                ExecutionResult.failure(e)
                            }
                    )
                }
            })
        }

        logger.d(scope = arrayOf(LogScope.BINARY, LogScope.HTTP)) { "[SEGMENT] Fallback segment endpoint segment return size -> ${result.getOrNull()?.size}" }
        // When bytes are present they go straight to sendSegment. When getOrNull yields no bytes,
        // as with a non-200/206 status or a missing body, requestForwarder.execute takes the same
        // request and stream.
        return result.getOrNull()?.let { stream.sendSegment(request.keepAlive(), it) }
                ?: requestForwarder.execute(request, stream)
    }
}

/*
 * Serves the player's HTTP requests on a loopback port. One coroutine accepts connections and
 * starts a child coroutine per client, and that child reads requests in a loop while the last
 * response allows keep-alive. Each request goes to the first endpoint that accepts its URI; when
 * none matches or the endpoint throws, it goes to proxyRequestForwarder. start must run before
 * close, since close only stops what start opened.
 */
package io.dravoza.dna.core.proxy.server

import io.dravoza.dna.core.context.bean.AutoStartable
import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger
import io.dravoza.dna.core.proxy.ProxyEndpoint
import io.dravoza.dna.core.proxy.ProxyRequestForwarder
import io.dravoza.dna.core.utils.handleException
import java.io.BufferedInputStream
import java.io.IOException
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.MediaType

/**
 * The local proxy the player reads from, on 127.0.0.1:port. Manifests are fetched and served
 * rewritten; segments come from the peer agent while it runs, else from the CDN through the
 * fallback endpoint (when enabled), else the player is redirected to the origin.
 */
class WebServer(
    private val manifestProxyEndpoint: ProxyEndpoint,
    private val segmentProxyEndpoint: ProxyEndpoint,
    private val segmentProxyFallbackEndpoint: ProxyEndpoint,
    private val proxyRequestForwarder: ProxyRequestForwarder,
    private val context: CoroutineContext,
    private val port: Int,
    @Volatile var isFallbackUsingCustomSegmentHttpClient: Boolean
) : AutoStartable, AutoCloseable {

    companion object {
        val TEXT_MEDIA_TYPE: MediaType = MediaType.parse("text/plain; charset=utf-8")!!
    }

    /**
     * A SupervisorJob, so a failure in one client coroutine cancels neither the accept loop nor
     * the other clients; cancelling it in close stops all of them.
     */
    private val supervisor = SupervisorJob()

    @Volatile
    private var serverSocket: ServerSocket? = null

    override fun start() {
        val socket = ServerSocket(port, 0, InetAddress.getByName("127.0.0.1"))
        serverSocket = socket
        // The IO dispatcher suits the blocking accept and socket reads; GlobalScope is combined
        // with supervisor, so the loop's lifetime is tied to close rather than to a caller.
        GlobalScope.launch(context + supervisor + Dispatchers.IO) {
            try {
                while (!socket.isClosed) {
                    // accept blocks until a client connects; closing the socket makes it throw
                    // IOException, which ends the loop below.
                    val client = socket.accept()
                    launch { serve(client) }
                }
            } catch (e: IOException) {
                // The socket was closed
            }
        }
    }

    override fun close() {
        // The supervisor is cancelled first so client coroutines stop, then the socket is closed
        // to unblock the waiting accept.
        supervisor.cancel()
        serverSocket?.closeQuietly()
    }

    private fun ServerSocket.closeQuietly() = try { close() } catch (e: IOException) { }

    private suspend fun CoroutineScope.serve(client: Socket) {
        client.use {
            val input = BufferedInputStream(client.getInputStream())
            val output = client.getOutputStream()
            var keepAlive = true
            while (keepAlive) {
                // handle returns whether to keep the connection open; a closed socket or any
                // IOException ends it, and a ResponseException sends its code and text and lets
                // sendText's result decide.
                keepAlive = try {
                    handle(input.readProxyRequest(), output)
                } catch (e: SocketCloseException) {
                    false
                } catch (e: ResponseException) {
                    output.sendText(false, e.code, DEFAULT_HEADERS, TEXT_MEDIA_TYPE, e.message)
                } catch (e: IOException) {
                    false
                }
            }
        }
    }

    private suspend fun CoroutineScope.handle(request: ProxyRequest, output: OutputStream): Boolean {
        val uri = request.uri
        // Order matters: the manifest endpoint is asked first, then the segment endpoint, and the
        // fallback endpoint only while isFallbackUsingCustomSegmentHttpClient is true.
        val endpoint = when {
            manifestProxyEndpoint.accept(uri) -> manifestProxyEndpoint
            segmentProxyEndpoint.accept(uri) -> segmentProxyEndpoint
            isFallbackUsingCustomSegmentHttpClient && segmentProxyFallbackEndpoint.accept(uri) -> segmentProxyFallbackEndpoint
            else -> null
        }
        return try {
            // With no matching endpoint the request goes straight to proxyRequestForwarder.
            endpoint?.execute(request, output) ?: proxyRequestForwarder.execute(request, output)
        } catch (e: Exception) {
            // A failed endpoint leaves the player to the origin; a broken client socket fails again
            // here and ends the connection.
            if (e is CancellationException && !coroutineContext[kotlinx.coroutines.Job]!!.isActive) throw e
            // Reached for any failure except a cancellation that happens after the job was
            // cancelled, which is rethrown above.
            Logger.d(LogScope.PROXY, e) { "Endpoint failed for ${request.uri}, redirecting" }
            handleException(e)
            // The same request is forwarded; if this throws, the exception reaches serve, where an
            // IOException closes the connection.
            proxyRequestForwarder.execute(request, output)
        }
    }
}

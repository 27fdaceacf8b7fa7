/*
 * Keeps one OkHttp WebSocket open to a signaling URL, sends serialized offer and answer messages
 * over it, and passes incoming binary messages to a SignalingListener. The first socket opens
 * while the object is being built. The current socket lives in an atomic reference: sends read it,
 * close and failure callbacks clear it, and reconnects replace it. On failure, a coroutine under a
 * shared supervisor job waits for the next delay from the backoff iterator and opens a new socket;
 * a successful open restarts that iterator. close cancels the supervisor and closes the socket
 * under the same lock the reconnect takes, so a reconnect still waiting then opens nothing.
 */
package io.dravoza.dna.core.peer.signaling

import io.dravoza.dna.core.error.ErrorAggregator
import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger
import io.dravoza.dna.core.log.QALogging
import io.dravoza.dna.core.peer.Version
import io.dravoza.dna.schemas.SignalingMessages
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.CoroutineContext

/**
 * Every socket opened here, in init or on reconnect, reports to these same callbacks. onClosing
 * and onFailure compare against webSocketRef so that a replaced socket cannot clear the newer one.
 */
internal class SignalingConnection(
    private var webSocketFactory: WebSocket.Factory,
    private val signalingHandler: SignalingHandler,
    private val messageSerializer: MessageSerializer,
    private val errorAggregator: ErrorAggregator,
    private val signalingListener: SignalingListener,
    private val context: CoroutineContext,
    private val delaySequence: Sequence<Long>,
    private val signalingUrl: HttpUrl,
    private val peerId: String
) : WebSocketListener(), AutoCloseable {
    /**
     * Parent of every reconnect coroutine; cancelling it in close stops pending delays and makes
     * ensureActive throw in a reconnect that has not yet swapped sockets.
     */
    private val supervisor = SupervisorJob()
    /**
     * Each failure takes one element, and each successful open replaces this with a fresh
     * iterator: with delays 1000, 2000, 4000, two failures in a row wait 1000 then 2000 ms, while
     * an open between them starts again at 1000.
     */
    private var exponentialBackoff = delaySequence.iterator()
    /**
     * Current socket, or null while none is; atomic because OkHttp callback threads, reconnect
     * coroutines and callers of send and close all read or swap it.
     */
    private var webSocketRef: AtomicReference<WebSocket?> = AtomicReference()

    fun sendOffer(
        remotePeerId: String, connectionId: String,
        protocolVersion: Version, sessionDescription: String
    ): Boolean {
        Logger.d({ LogScope.SIGNALING }) {
            "Sending offer -> peerId:$peerId remotePeerId:$remotePeerId connectionId:$connectionId protocolVersion:$protocolVersion"
        }
        // Serialized with this peer as sender; the result is true only if a socket is current and
        // it accepted the bytes.
        return messageSerializer.serializeOffer(
            remotePeerId, peerId, connectionId, protocolVersion,
            sessionDescription
        ).let(::send)
    }

    fun sendAnswer(
        remotePeerId: String, connectionId: String,
        accepted: Boolean, protocolVersion: Version, sessionDescription: String?
    ): Boolean {
        Logger.d({ LogScope.SIGNALING }) {
            "Sending answer -> peerId:$peerId remotePeerId:$remotePeerId connectionId:$connectionId protocolVersion:$protocolVersion accepted:$accepted"
        }
        return messageSerializer.serializeAnswer(
            remotePeerId, peerId, connectionId, accepted,
            protocolVersion, sessionDescription
        ).let(::send)
    }

    private fun send(message: ByteString): Boolean {
        QALogging.Signaling.logSignalingMessage(QALogging.Signaling.SignalingMsgType.SEND,
                                                signalingUrl.toString(),
                                                message)
        // With no current socket, for example after close or between a failure and its reconnect,
        // the message is dropped and false is returned; nothing retries it.
        return webSocketRef.get()?.send(message) ?: false
    }

    @Synchronized
    override fun close() {
        // 1000 is the normal-closure status code.
        supervisor.cancel()
        webSocketRef.getAndSet(null)?.close(1000, "bye")
    }

    override fun onOpen(webSocket: WebSocket, response: Response?) {
        QALogging.Signaling.logSignalingMessage(QALogging.Signaling.SignalingMsgType.OPEN,
                                                signalingUrl.toString(),
                                                response)
        Logger.d({LogScope.SIGNALING}) {"Signaling connection open -> peerId:$peerId signalingUrl:$signalingUrl"}
        signalingHandler.onConnect()
        // Resetting on open means delays only grow across consecutive failures.
        exponentialBackoff = delaySequence.iterator()
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String?) {
        // Clears the reference only while this socket is still current, so a socket already
        // replaced by a reconnect leaves the newer one in place.
        webSocketRef.compareAndSet(webSocket, null)
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String?) {
        QALogging.Signaling.logSignalingMessage(QALogging.Signaling.SignalingMsgType.CLOSE,
                                                signalingUrl.toString())
        // No reconnect is scheduled here; only onFailure reopens the socket.
        signalingHandler.onDisconnect()
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable?, response: Response?) {
        QALogging.Signaling.logSignalingMessage(QALogging.Signaling.SignalingMsgType.ERROR,
                                                signalingUrl.toString())
        Logger.d({LogScope.SIGNALING}) { "Signaling connection force closed" }

        // Until the reconnect installs a new socket, sends return false.
        webSocketRef.compareAndSet(webSocket, null)
        // Reopen the socket after the next backoff delay
        GlobalScope.launch(context + supervisor) {
            val reconnectDelay = exponentialBackoff.next()
            Logger.d({ LogScope.SIGNALING }) { "Reopen signaling connection in $reconnectDelay" }
            delay(reconnectDelay)
            // Any socket that became current during the delay is returned here and cancelled, so
            // only one socket stays live. Under close's lock, and not once close has cancelled us.
            synchronized(this@SignalingConnection) {
                ensureActive()
                webSocketRef.getAndSet(
                    webSocketFactory.newWebSocket(
                        Request.Builder().url(signalingUrl).build(), this@SignalingConnection
                    )
                )?.cancel()
            }
        }
    }

    /**
     * Text frames are only logged; signaling messages arrive as binary frames.
     */
    override fun onMessage(webSocket: WebSocket, text: String?) {
        QALogging.Signaling.logSignalingMessage(QALogging.Signaling.SignalingMsgType.RECV,
                                                signalingUrl.toString())
    }

    override fun onMessage(webSocket: WebSocket, bytes: ByteString?) {
        QALogging.Signaling.logSignalingMessage(QALogging.Signaling.SignalingMsgType.RECV,
                                                signalingUrl.toString(),
                                                bytes)
        // Null or empty frames are dropped without reaching the serializer or the error
        // aggregator.
        if (bytes != null && bytes.size() > 0) {
            try {
                messageSerializer.deserialize(bytes).apply {
                    // Any type other than OFFER is treated as an answer.
                    when (type) {
                        SignalingMessages.ConnectionMessage.Type.OFFER ->
                            signalingListener.onOfferReceived(
                                senderId, connectionId, protocolVersion,
                                sdp
                            )
                        else -> signalingListener.onAnswerReceived(
                            senderId, connectionId, accepted,
                            protocolVersion, sdp
                        )
                    }
                }
            } catch (exception: Exception) {
                // Errors from deserializing or from the listener are reported and not rethrown, so
                // they do not propagate into the WebSocket callback.
                errorAggregator.error(exception)
            }
        }
    }

    /**
     * Placed after the property initializers, so webSocketRef already exists when the first socket
     * is stored; that socket may call back before construction returns.
     */
    init {
        webSocketFactory.newWebSocket(
            Request.Builder().url(signalingUrl).build(),
            this
        ).also { webSocketRef.getAndSet(it)?.cancel() }
    }

}

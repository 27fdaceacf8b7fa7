/*
 * Manages the set of WebRTC data channels to remote peers, from signaling through message traffic
 * to teardown, and counts why connections time out. Outgoing connections start in openDataChannel
 * and incoming ones in onOfferReceived; offers and answers travel over the signaling connection
 * set by registerToSignaling. Each channel is stored in a concurrent map keyed by connectionId,
 * which the send, broadcast, close and callback methods all read. Channel callbacks report
 * failures, timeouts and disconnects back to the PeerConnectionHandler, usually after removing the
 * channel from the map. Incoming bytes are decoded by message type and forwarded to the handler,
 * and the timeout counters are emptied into the analytics payload on each report.
 */
package io.dravoza.dna.core.peer

import io.dravoza.dna.core.analytics.AnalyticsReporter
import io.dravoza.dna.core.binary.store.BinaryData
import io.dravoza.dna.core.binary.store.BinaryDataStore
import io.dravoza.dna.core.binary.store.ChunkPool
import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.error.ErrorAggregator
import io.dravoza.dna.core.log.LogLevel
import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger
import io.dravoza.dna.core.log.logWithScopes
import io.dravoza.dna.core.peer.signaling.SignalingConnection
import io.dravoza.dna.core.peer.signaling.SignalingConnectionFactory
import io.dravoza.dna.core.peer.signaling.SignalingListener
import io.dravoza.dna.core.utils.getAndReset
import io.dravoza.dna.core.utils.handleException
import io.dravoza.dna.core.utils.insert
import io.dravoza.dna.schemas.P2PProtocolMessages
import io.dravoza.dna.schemas.P2PProtocolMessages.MessageType

import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

import org.json.JSONObject
import org.webrtc.DataChannel
import org.webrtc.PeerConnection

/**
 * Acts as the listener for both its channels and the signaling connection, so all per-connection
 * events arrive here by connectionId and are relayed to peerConnectionHandler. Coroutines it
 * starts use the injected context plus its own supervisor, so close() can cancel them all at once.
 */
@DnaBean
internal class PeerDataChannelPool(
    private val peerConnectionHandler: PeerConnectionHandler,
    private val signalingConnectionFactory: SignalingConnectionFactory,
    private val binaryDataStore: BinaryDataStore,
    private val errorAggregator: ErrorAggregator,
    private val peerConnectionFactory: PeerConnectionFactory,
    private val context: CoroutineContext,
    private val chunkPool: ChunkPool,
    private val peerConnectionDetails: Boolean,
    private val peerConnectionDetailsDelay: Long,
    private val peerConnectionDetailsTimeout: Long
) : PeerDataChannelListener, SignalingListener, AnalyticsReporter, AutoCloseable {

    /**
     * Set by registerToSignaling; the offer and answer paths read it, so registration must happen
     * before any offer is sent or received, or access throws UninitializedPropertyAccessException.
     */
    private lateinit var p2PProtocol: P2PProtocol

    /**
     * Local peer id from the last registerToSignaling; a repeat call with the same id returns
     * before opening a new signaling connection.
     */
    private var peerId: String? = null
    /**
     * Timeout handed to every new offer or answer channel; it stays 0 until registerToSignaling
     * runs.
     */
    private var timeout: Long = 0
    /**
     * Null until registration; every signaling send goes through a safe call, so while it is null
     * offers and answers are simply not sent and the send result falls back to false.
     */
    private var signalingConnection: SignalingConnection? = null

    @Volatile
    private var offerTimeout = 0

    @Volatile
    private var answerTimeout = 0

    @Volatile
    private var timeoutNewConnection = 0

    @Volatile
    private var timeoutCheckingConnection = 0

    @Volatile
    private var timeoutFailedConnection = 0

    @Volatile
    private var timeoutNewIce = 0

    @Volatile
    private var timeoutGatheringIce = 0

    @Volatile
    private var timeoutCompleteIce = 0

    @Volatile
    private var timeoutLocalSdp = 0

    @Volatile
    private var timeoutLocalSdpWithStun = 0

    @Volatile
    private var timeoutRemoteSdpWithStun = 0

    @Volatile
    private var timeoutRemoteSdp = 0

    /**
     * Counts timeouts of channels whose signaling state was still HAVE_LOCAL_OFFER, that is, an
     * offer sent with no answer applied yet.
     */
    @Volatile
    private var unansweredOffer = 0

    /**
     * Parent of every coroutine launched here; it is a SupervisorJob, so one failing child does
     * not cancel its siblings, and cancelling it in close() stops them all.
     */
    private val supervisor = SupervisorJob()

    /**
     * Open and opening channels keyed by connectionId. Removal is the point at which a connection
     * counts as gone; later lookups for that id return null.
     */
    private val dataChannelPool = ConcurrentHashMap<String, PeerDataChannel>()

    private val connectionNumberDispenser = IntDispenser(1)

    /**
     * Answers that arrived for a connectionId no longer in the pool; read and reset with
     * getAndReset in each analytics report.
     */
    private var lateMessage = AtomicInteger(0)

    /**
     * Every received offer, whether or not it is accepted; also reset on each analytics report.
     */
    private var offer = AtomicInteger(0)

    /**
     * Shared failure path: the channel is removed and closed, any error is reported, and the
     * finally block makes sure the handler hears of the failed peer even if the close throws.
     */
    private inline fun onChannelFailure(connectionId: String, remotePeerId: String) {
        try {
            closeDataChannel(connectionId)
        } catch (tr: Exception) {
            errorAggregator.error(tr)
        } finally {
            peerConnectionHandler.onConnectionFailed(remotePeerId)
        }
    }

    /**
     * Records which stage a connection had reached when it timed out. Each call adds one to
     * offerTimeout or answerTimeout, one for each SDP flag set, and at most one for each of the
     * signaling, ICE connection and ICE gathering states. Example: an offer channel with only a
     * local SDP, in HAVE_LOCAL_OFFER, ICE connection NEW and gathering COMPLETE, adds one each to
     * offerTimeout, timeoutLocalSdp, unansweredOffer, timeoutNewConnection and timeoutCompleteIce.
     */
    @Synchronized
    private fun onTimeout(peerDataChannel: PeerDataChannel) {
        "[CONNECTION][TIMEOUT] type:${peerDataChannel::class.simpleName} connectionId:${peerDataChannel.connectionId} remotePeerId:${peerDataChannel.remotePeerId}".logWithScopes(
            LogLevel.DEBUG,
            LogScope.P2P
        )

        // Any channel that is not an OfferPeerDataChannel is counted as the answer side.
        when (peerDataChannel) {
            is OfferPeerDataChannel -> offerTimeout++
            else -> answerTimeout++
        }

        // The four flags are tested independently, so one timeout can add to several of these
        // counters.
        if (peerDataChannel.hasLocalDescription) timeoutLocalSdp++
        if (peerDataChannel.hasRemoteDescription) timeoutRemoteSdp++
        if (peerDataChannel.hasLocalDescriptionWithStun) timeoutLocalSdpWithStun++
        if (peerDataChannel.hasRemoteDescriptionWithStun) timeoutRemoteSdpWithStun++

        when (peerDataChannel.signalingState) {
            // Other signaling states are not counted.
            PeerConnection.SignalingState.HAVE_LOCAL_OFFER -> unansweredOffer++
            else -> {
            }
        }
        // Only NEW, CHECKING and FAILED ICE connection states are counted; a timeout in any other
        // state adds nothing here.
        when (peerDataChannel.iceConnectionState) {
            PeerConnection.IceConnectionState.NEW -> timeoutNewConnection++
            PeerConnection.IceConnectionState.CHECKING -> timeoutCheckingConnection++
            PeerConnection.IceConnectionState.FAILED -> timeoutFailedConnection++
            else -> {
            }
        }
        // Records how far ICE candidate gathering had gone when the connection timed out.
        when (peerDataChannel.iceGatheringState) {
            PeerConnection.IceGatheringState.NEW -> timeoutNewIce++
            PeerConnection.IceGatheringState.GATHERING -> timeoutGatheringIce++
            PeerConnection.IceGatheringState.COMPLETE -> timeoutCompleteIce++
            else -> {
            }
        }
    }

    // Room for one chunk plus its 4-byte header and the message type byte
    private val binaryBuffer = DataChannel.Buffer(
        (ByteBuffer.allocate(chunkPool.chunkSize + METADATA_SIZE + 1)
            .order(ByteOrder.LITTLE_ENDIAN)),
        true
    )

    /**
     * Broadcast helper: the buffer is rewound before each send, so every channel in the loop is
     * sent the whole message from position 0 whatever an earlier send did to its position; a send
     * error is reported and does not stop the loop.
     */
    private inline fun sendData(buf: DataChannel.Buffer, channel: PeerDataChannel) =
        try {
            channel.send(buf.reset())
        } catch (exception: Exception) {
            errorAggregator.error(WebRTCSendingException(exception))
        }


    /**
     * Returns false when no channel has this id or the send throws; otherwise it returns whatever
     * the channel's send returns.
     */
    private fun sendData(dataChannelId: String, buf: DataChannel.Buffer): Boolean {
        return try {
            dataChannelPool[dataChannelId]?.send(buf) ?: false
        } catch (exception: Exception) {
            errorAggregator.error(WebRTCSendingException(exception))
            false
        }
    }

    /**
     * Casting to java.nio.Buffer calls the base-class position method, which returns Buffer on
     * every JDK level instead of the ByteBuffer override.
     */
    private fun DataChannel.Buffer.reset() = apply { (data as Buffer).position(0) }

    /**
     * Sends the same buffer to every channel currently in the pool, one after another.
     */
    private inline fun sendData(
        buf: DataChannel.Buffer
    ) {
        dataChannelPool.values.forEach { sendData(buf, it) }
    }

    /**
     * The supervisor is cancelled first so no pending coroutine works on a channel or the
     * signaling connection while they are closed; the factory is disposed last, after the channels
     * built from it are closed and the pool is emptied.
     */
    override fun close() {
        supervisor.cancel()
        signalingConnection?.close()
        dataChannelPool.values.forEach { it.close() }
        dataChannelPool.clear()
        peerConnectionFactory.dispose()
    }

    /**
     * Reports 0 for a connectionId that is not in the pool, the same as an empty send queue.
     */
    fun getBufferedAmount(connectionId: String) = (dataChannelPool[connectionId]?.bufferedAmount ?: 0L)

    /**
     * Called by an answer channel once its local SDP exists; sends the answer through signaling,
     * and a false or missing send result tears the channel down as a failure.
     */
    override fun onAnswerReady(
        remotePeerId: String,
        connectionId: String,
        accepted: Boolean,
        protocolVersion: Version,
        sessionDescription: String
    ) {
        try {
            "[CONNECTION] Answer ready -> remotePeerId:$remotePeerId connectionId:$connectionId accepted:$accepted"
                .logWithScopes(LogLevel.DEBUG, LogScope.P2P)

            "[CONNECTION] Local SDP -> $sessionDescription"
                .logWithScopes(LogLevel.DEBUG, LogScope.P2P)

            // With no signaling connection the safe call yields null, and the elvis turns that
            // into false, so the answer counts as not sent.
            val answerSent = signalingConnection?.sendAnswer(
                remotePeerId,
                connectionId,
                accepted,
                protocolVersion,
                sessionDescription
            ) ?: false

            if (!answerSent) {
                "[CONNECTION] Answer sent -> remotePeerId:$remotePeerId connectionId:$connectionId accepted:$accepted"
                    .logWithScopes(LogLevel.DEBUG, LogScope.P2P)

                onChannelFailure(connectionId, remotePeerId)
            }
        } catch (tr: Exception) {
            errorAggregator.error(tr)
            onChannelFailure(connectionId, remotePeerId)
        }
    }

    /**
     * Signaling delivers the remote peer's answer to one of our offers. Three outcomes: unknown
     * connectionId, applied answer, or declined connection.
     */
    override fun onAnswerReceived(
        remotePeerId: String,
        connectionId: String,
        accepted: Boolean,
        protocolVersion: Version,
        sessionDescription: String?
    ) {
        try {
            "[CONNECTION] Answer received -> remotePeerId:$remotePeerId connectionId:$connectionId protocolVersion:$protocolVersion accepted:$accepted"
                .logWithScopes(LogLevel.DEBUG, LogScope.P2P)

            "[CONNECTION] Remote SDP -> $sessionDescription"
                .logWithScopes(LogLevel.DEBUG, LogScope.P2P)

            val dataChannel = dataChannelPool[connectionId]

            // The channel has already been removed, for example after a timeout, so the answer is
            // only counted as late.
            if (dataChannel == null) {
                "[CONNECTION] Late Answer received -> remotePeerId:$remotePeerId connectionId:$connectionId accepted:$accepted".logWithScopes(
                    LogLevel.DEBUG,
                    LogScope.P2P
                )
                lateMessage.getAndIncrement()
            } else {
                // The answer is applied only when it is accepted, carries an SDP and targets an
                // offer channel; a refusal, a missing SDP or an answer aimed at an answer channel
                // all close the channel and report a decline.
                if (accepted && sessionDescription != null && dataChannel is OfferPeerDataChannel) {
                    dataChannel.onAnswer(sessionDescription, protocolVersion)
                } else {
                    closeDataChannel(connectionId)
                    peerConnectionHandler.onConnectionDeclined(remotePeerId)
                }
            }
        } catch (tr: Exception) {
            errorAggregator.error(tr)
            onChannelFailure(connectionId, remotePeerId)
        }
    }

    /**
     * Passed straight on to the handler so it can resume sending once the channel's send queue
     * drains.
     */
    override fun onBufferAmountLow(connectionId: String) = peerConnectionHandler.onBufferAmountLow(connectionId)

    /**
     * The finally block makes sure the handler learns of the disconnect even when closing the
     * channel throws.
     */
    override fun onChannelDisconnect(connectionId: String, remotePeerId: String) {
        try {
            "[CONNECTION] PeerConnection disconnected -> remotePeerId:$remotePeerId connectionId:$connectionId".logWithScopes(
                LogLevel.DEBUG,
                LogScope.P2P
            )
            closeDataChannel(connectionId)
        } catch (exception: Exception) {
            errorAggregator.error(exception)
        } finally {
            peerConnectionHandler.onDisconnect(connectionId)
        }
    }

    /**
     * The handler is told of the open first; stats gathering, when enabled, runs afterwards in its
     * own coroutine and never delays this notification.
     */
    override fun onChannelOpen(
        connectionId: String,
        remotePeerId: String,
        protocolVersion: Version,
        priority: Boolean,
        timeToOpen: Long
    ) {
        "[CONNECTION] PeerConnection opened -> remotePeerId:$remotePeerId connectionId:$connectionId protocolVersion:$protocolVersion details:disabled"
            .logWithScopes(LogLevel.DEBUG, LogScope.P2P)

        peerConnectionHandler.onConnectionOpen(connectionId, remotePeerId, protocolVersion, priority, timeToOpen)

        if (peerConnectionDetails) {
            // Stats are gathered after peerConnectionDetailsDelay and must finish within
            // peerConnectionDetailsTimeout; if the channel has left the pool by then, nothing is
            // gathered.
            GlobalScope.launch(context + supervisor) {
                delay(peerConnectionDetailsDelay)
                try {
                    dataChannelPool[connectionId]?.let { dataChannel ->
                        val detailsStats = withTimeout(peerConnectionDetailsTimeout) {
                            detailsOf(dataChannel)
                        }

                        "[CONNECTION] PeerConnection stats gathered -> remotePeerId:$remotePeerId connectionId:$connectionId protocolVersion:$protocolVersion details:$detailsStats"
                            .logWithScopes(LogLevel.DEBUG, LogScope.P2P)

                        peerConnectionHandler.onGatheredStats(connectionId, detailsStats)
                    }
                } catch (exception: Exception) {
                    "[CONNECTION] PeerConnection stats gathering failed -> remotePeerId:$remotePeerId connectionId:$connectionId protocolVersion:$protocolVersion"
                        .logWithScopes(LogLevel.ERROR, LogScope.P2P, errors = exception)

                    // On failure the channel is removed and closed here directly rather than
                    // through closeDataChannel, and no handler callback is made for it.
                    dataChannelPool.remove(connectionId)?.close()
                    handleException(exception)
                }
            }
        }
    }

    /**
     * A channel reports that it did not connect in time.
     */
    override fun onChannelTimeout(connectionId: String, remotePeerId: String) {
        try {
            "[CONNECTION][TIMEOUT] PeerConnection timeout -> remotePeerId:$remotePeerId connectionId:$connectionId".logWithScopes(
                LogLevel.DEBUG,
                LogScope.P2P
            )

            // The timeout is categorised before closeDataChannel removes the channel, since after
            // removal the lookup would return null and nothing would be counted.
            dataChannelPool[connectionId]?.let(::onTimeout)
            closeDataChannel(connectionId)
        } catch (exception: Exception) {
            errorAggregator.error(exception)
        } finally {
            // Runs whether or not closing succeeded, so the handler always hears of the timeout.
            peerConnectionHandler.onConnectionTimeout(remotePeerId)
        }
    }


    /**
     * Dispatches on the message type and hands each decoded message to the handler together with
     * the buffer's capacity as its size. Each branch catches its own decoding error so the report
     * names the message type; the outer catch covers failures in reading the type itself.
     */
    override fun onDataReceived(connectionId: String, binary: Boolean, byteBuffer: ByteBuffer) {
        try {
            when (byteBuffer.getMessageType()) {
                // INFO, HEARTBEAT, HAS_SEGMENT_REQUEST, HAS_SEGMENT_ANSWER and CHUNKS_REQUEST are
                // protobuf messages decoded by the as* extensions; CHUNK and CHUNK_MISSED are read
                // by hand as raw little-endian fields.
                MessageType.INFO -> {
                    try {
                        val msg = byteBuffer.asInfo()
                        "[MESSAGE][DOWN] INFO connectionId:$connectionId platform:${msg.platform} property:${msg.property} uaName:${msg.uaName} uaOs:${msg.uaOs} analyticsToken:${msg.analyticsToken} p2PProtocolVersion:${Version.from(
                            msg.p2PProtocolVersion
                        )}"
                            .logWithScopes(LogLevel.DEBUG, LogScope.P2P)
                        peerConnectionHandler.onInfoMessage(connectionId, msg, byteBuffer.capacity())
                    } catch (exception: Exception) {
                        errorAggregator.error(
                            P2PMessageDeserializationException(
                                "Impossible to deserialize INFO message",
                                cause = exception
                            )
                        )
                    }
                }
                MessageType.HEARTBEAT -> {
                    try {
                        val msg = byteBuffer.asHeartbeat()
                        "[MESSAGE][DOWN] HEARTBEAT connectionId:$connectionId track:${msg.track}"
                            .logWithScopes(LogLevel.DEBUG, LogScope.P2P)
                        peerConnectionHandler.onHeartbeatMessage(connectionId, msg, byteBuffer.capacity())
                    } catch (exception: Exception) {
                        errorAggregator.error(
                            P2PMessageDeserializationException(
                                "Impossible to deserialize HEARTBEAT message",
                                cause = exception
                            )
                        )
                    }
                }
                MessageType.HAS_SEGMENT_REQUEST -> {
                    try {
                        val msg = byteBuffer.asHasSegmentRequest()
                        "[MESSAGE][DOWN] HAS_SEGMENT_REQUEST connectionId:$connectionId track:${msg.track} segment:${msg.segment}"
                            .logWithScopes(LogLevel.DEBUG, LogScope.P2P)
                        peerConnectionHandler.onHasSegmentRequestMessage(connectionId, msg, byteBuffer.capacity())
                    } catch (exception: Exception) {
                        errorAggregator.error(
                            P2PMessageDeserializationException(
                                "Impossible to deserialize HAS_SEGMENT_REQUEST message",
                                cause = exception
                            )
                        )
                    }
                }
                MessageType.HAS_SEGMENT_ANSWER -> {
                    try {
                        val msg = byteBuffer.asHasSegmentAnswer()
                        val segmentInfo = msg.segmentInfo
                        "[MESSAGE][DOWN] HAS_SEGMENT_ANSWER connectionId:$connectionId track:${segmentInfo.track} segment:${segmentInfo.segment} size:${segmentInfo.size} hash:${segmentInfo.hash} isTrusted:${segmentInfo.isTrusted} isPushed:${msg.isPushed}"
                            .logWithScopes(LogLevel.DEBUG, LogScope.P2P)
                        peerConnectionHandler.onHasSegmentRequestAnswerMessage(
                            connectionId,
                            msg,
                            byteBuffer.capacity()
                        )
                    } catch (exception: Exception) {
                        errorAggregator.error(
                            P2PMessageDeserializationException(
                                "Impossible to deserialize HAS_SEGMENT_ANSWER message",
                                cause = exception
                            )
                        )
                    }
                }
                MessageType.CHUNKS_REQUEST -> {
                    try {
                        val msg = byteBuffer.asChunksRequest()
                        "[MESSAGE][DOWN] CHUNKS_REQUEST connectionId:$connectionId track:${msg.track} segment:${msg.segment} requestId:${msg.requestId} chunkBatch:${msg.chunkBatch} isSafe:${msg.isSafe}"
                            .logWithScopes(LogLevel.DEBUG, LogScope.P2P)
                        peerConnectionHandler.onChunkRequestMessage(connectionId, msg, byteBuffer.capacity())
                    } catch (exception: Exception) {
                        errorAggregator.error(
                            P2PMessageDeserializationException(
                                "Impossible to deserialize CHUNKS_REQUEST message",
                                cause = exception
                            )
                        )
                    }
                }
                // Binary chunk: two little-endian shorts give requestId and chunkIndex, and the
                // remaining bytes are the payload.
                MessageType.CHUNK -> {
                    try {
                        // The sender writes these fields little-endian; the default order of a
                        // ByteBuffer is big-endian, so without this both shorts would come out
                        // byte-swapped.
                        byteBuffer.order(ByteOrder.LITTLE_ENDIAN)
                        val requestId = byteBuffer.short
                        val chunkIndex = byteBuffer.short
                        // The payload is copied into a buffer borrowed from chunkPool and
                        // registered in binaryDataStore, so it stays usable after the WebRTC
                        // buffer is released; the handler gets only the store id.
                        val buffer = chunkPool.borrow()
                        // Copies from the current position after the two shorts to the end; for
                        // example, if 1000 bytes remain, the pool buffer ends with limit 1000. A
                        // payload larger than the pool buffer throws BufferOverflowException,
                        // which is reported below as a ChunkDeserializationException.
                        buffer.put(byteBuffer).flip()

                        // flip() sets the limit to the number of payload bytes copied, so size
                        // counts the payload only, without the header.
                        val binaryData = BinaryData(chunks = arrayOf(buffer), size = buffer.limit())
                        val binaryDataId = binaryDataStore.add(binaryData)
                        "[DATA][DOWN] Chunk -> connectionId:$connectionId requestId:$requestId chunkIndex:$chunkIndex $binaryData"
                            .logWithScopes(LogLevel.DEBUG, LogScope.P2P)

                        peerConnectionHandler.onChunk(
                            dataChannelId = connectionId,
                            binaryDataId = binaryDataId,
                            requestId = requestId,
                            chunkIndex = chunkIndex,
                            dataOffset = METADATA_SIZE,
                            payloadSize = buffer.limit()
                        )
                    } catch (exception: Exception) {
                        errorAggregator.error(
                            ChunkDeserializationException(
                                "WebRTC Buffer => capacity:${byteBuffer.capacity()} position:${byteBuffer.position()} remaining:${byteBuffer.remaining()} \n",
                                cause = exception
                            )
                        )
                    }
                }
                // Carries the same two little-endian shorts as CHUNK but no payload; it tells the
                // handler the peer could not supply that chunk.
                MessageType.CHUNK_MISSED -> {
                    try {
                        byteBuffer.order(ByteOrder.LITTLE_ENDIAN)
                        val requestId = byteBuffer.short
                        val chunkIndex = byteBuffer.short
                        "[DATA][DOWN] CHUNK_MISSED -> connectionId:$connectionId requestId:$requestId chunkIndex:$chunkIndex"
                            .logWithScopes(LogLevel.DEBUG, LogScope.P2P)
                        peerConnectionHandler.onChunkMissed(connectionId, requestId, chunkIndex)
                    } catch (exception: Exception) {
                        errorAggregator.error(
                            ChunkDeserializationException(
                                "WebRTC Buffer => capacity:${byteBuffer.capacity()} position:${byteBuffer.position()} remaining:${byteBuffer.remaining()} \n",
                                cause = exception
                            )
                        )
                    }
                }
                else -> {
                    "[MESSAGE][DOWN] UNRECOGNIZED".logWithScopes(LogLevel.DEBUG, LogScope.P2P)
                    errorAggregator.error(P2PMessageDeserializationException("Impossible to deserialize UNRECOGNIZED message"))
                }
            }
        } catch (exception: Exception) {
            errorAggregator.error(P2PMessageDeserializationException("Impossible to deserialize message", cause = exception))
        }
    }

    /**
     * Called by an offer channel once its local SDP exists; sends the offer with the local
     * protocol version, and a false or missing send result fails the connection.
     */
    override fun onOfferReady(remotePeerId: String, connectionId: String, sessionDescription: String) {
        try {
            "[CONNECTION] Offer ready -> remotePeerId:$remotePeerId connectionId:$connectionId".logWithScopes(
                LogLevel.DEBUG,
                LogScope.P2P
            )
            "[CONNECTION] Local SDP -> $sessionDescription".logWithScopes(LogLevel.DEBUG, LogScope.P2P)

            val offerSent = signalingConnection?.sendOffer(
                remotePeerId,
                connectionId,
                p2PProtocol.version,
                sessionDescription
            ) ?: false

            if (!offerSent) {
                "[CONNECTION] Offer sent -> remotePeerId:$remotePeerId connectionId:$connectionId".logWithScopes(
                    LogLevel.DEBUG,
                    LogScope.P2P
                )
                onChannelFailure(connectionId, remotePeerId)
            }
        } catch (tr: Exception) {
            errorAggregator.error(tr)
            onChannelFailure(connectionId, remotePeerId)
        }
    }


    /**
     * An offer is refused, by an answer with accepted=false and no SDP, when it has no SDP, an
     * incompatible protocol version, a connectionId already in the pool, or a remote peer that
     * already has a channel. The checks run in that order, and only an offer passing all four is
     * passed to the handler.
     */
    override fun onOfferReceived(
        remotePeerId: String,
        connectionId: String,
        protocolVersion: Version,
        sessionDescription: String?
    ) {
        // Counted before any checks, so refused offers are included in the reported offer count.
        offer.incrementAndGet()
        "[CONNECTION] Offer received -> remotePeerId:$remotePeerId connectionId:$connectionId protocolVersion:$protocolVersion".logWithScopes(
            LogLevel.DEBUG,
            LogScope.P2P
        )
        "[CONNECTION] Remote SDK -> $sessionDescription".logWithScopes(LogLevel.DEBUG, LogScope.P2P)

        when {
            sessionDescription == null -> {
                "[CONNECTION] Offer refused no remote SDP -> remotePeerId:$remotePeerId connectionId:$connectionId"
                    .logWithScopes(LogLevel.DEBUG, LogScope.P2P)
                signalingConnection?.sendAnswer(
                    remotePeerId,
                    connectionId,
                    false,
                    p2PProtocol.version,
                    null
                )
            }
            p2PProtocol.isNotCompatible(protocolVersion) -> {
                "[CONNECTION] Offer refused incompatible protocol version -> remotePeerId:$remotePeerId connectionId:$connectionId localProtocolVersion:${p2PProtocol.version} remoteProtocolVersion:$protocolVersion".logWithScopes(
                    LogLevel.DEBUG,
                    LogScope.P2P
                )
                signalingConnection?.sendAnswer(
                    remotePeerId,
                    connectionId,
                    false,
                    p2PProtocol.version,
                    null
                )
            }
            dataChannelPool.containsKey(connectionId) -> {
                "[CONNECTION] Offer refused, duplicate connectionId -> remotePeerId:$remotePeerId connectionId:$connectionId".logWithScopes(
                    LogLevel.DEBUG,
                    LogScope.P2P
                )
                signalingConnection?.sendAnswer(
                    remotePeerId,
                    connectionId,
                    false,
                    p2PProtocol.version,
                    null
                )
            }
            // Keeps at most one channel per remote peer, the same rule openDataChannel applies to
            // outgoing connections.
            dataChannelPool.values.any { it.remotePeerId == remotePeerId } -> {
                "[CONNECTION] Offer refused, duplicate remotePeerId -> remotePeerId:$remotePeerId connectionId:$connectionId".logWithScopes(
                    LogLevel.DEBUG,
                    LogScope.P2P
                )
                signalingConnection?.sendAnswer(
                    remotePeerId,
                    connectionId,
                    false,
                    p2PProtocol.version,
                    null
                )
            }
            else -> {
                // The handler's decision runs in a coroutine, so this callback returns before the
                // offer is accepted or refused.
                GlobalScope.launch(context + supervisor) {
                    try {
                        val offerAccepted = peerConnectionHandler.onOfferReceived(remotePeerId)
                        if (offerAccepted) {
                            "[CONNECTION] AnswerPeerConnection created -> remotePeerId:$remotePeerId connectionId:$connectionId".logWithScopes(
                                LogLevel.DEBUG,
                                LogScope.P2P
                            )

                            // The channel is added to the pool only after the handler accepts,
                            // using the highest protocol version both sides support as chosen by
                            // matchingVersion; sessionDescription is known non-null here because
                            // the null case was refused above.
                            dataChannelPool[connectionId] =
                                AnswerPeerDataChannel(
                                    p2PProtocol.matchingVersion(protocolVersion),
                                    peerConnectionFactory,
                                    sessionDescription,
                                    context,
                                    timeout,
                                    this@PeerDataChannelPool,
                                    remotePeerId,
                                    connectionId,
                                    connectionNumberDispenser.next()
                                )
                        } else {
                            "[CONNECTION] Offer refused by the Peer-Agent -> remotePeerId:$remotePeerId connectionId:$connectionId".logWithScopes(
                                LogLevel.DEBUG,
                                LogScope.P2P
                            )
                            signalingConnection?.sendAnswer(
                                remotePeerId,
                                connectionId,
                                false,
                                p2PProtocol.version,
                                null
                            )
                        }
                    } catch (exception: Exception) {
                        errorAggregator.error(exception)
                        signalingConnection?.sendAnswer(
                            remotePeerId,
                            connectionId,
                            false,
                            p2PProtocol.version,
                            null
                        )
                    }
                }
            }
        }
    }

    /**
     * Starts an outgoing connection unless this remote peer already has a channel, in which case
     * it returns false and creates nothing.
     */
    fun openDataChannel(remotePeerId: String): Boolean {
        val channelToPeerExists = dataChannelPool.values.any { it.remotePeerId == remotePeerId }

        if (!channelToPeerExists) {
            "[CONNECTION] OfferPeerDataChannel creating -> remotePeerId:$remotePeerId".logWithScopes(
                LogLevel.DEBUG,
                LogScope.P2P
            )

            // The connectionId is the current System.nanoTime() as a string, and the channel is
            // given a connection number from connectionNumberDispenser.
            val offerDataChannel =
                OfferPeerDataChannel(
                    peerConnectionFactory,
                    context,
                    timeout,
                    this@PeerDataChannelPool,
                    remotePeerId,
                    System.nanoTime().toString(),
                    connectionNumberDispenser.next()
                )

            "[CONNECTION] OfferPeerDataChannel created -> remotePeerId:$remotePeerId connectionId:${offerDataChannel.connectionId}".logWithScopes(
                LogLevel.DEBUG,
                LogScope.P2P
            )

            // Stored right after construction so that onOfferReady and onAnswerReceived can find
            // the channel by its connectionId.
            dataChannelPool[offerDataChannel.connectionId] = offerDataChannel
            return true
        }
        return false
    }

    /**
     * Removal is synchronous, so the connection leaves the pool at once, while the close itself
     * runs later in a supervised coroutine; an unknown or already-removed id does nothing.
     */
    fun closeDataChannel(connectionId: String) {
        dataChannelPool.remove(connectionId)?.let { channel ->
            GlobalScope.launch(context + supervisor) {
                closeDataChannelLogged(channel, connectionId)
            }
        }
    }

    /**
     * The protocol is rebuilt on every call, even when peerId is unchanged; only a new peerId
     * replaces the signaling connection and updates the stored timeout.
     */
    fun registerToSignaling(peerId: String, p2pProtocolVersion: String, p2pProtocolCompatibilityVersion: String, timeout: Int) {
        p2PProtocol = P2PProtocol(p2pProtocolVersion, p2pProtocolCompatibilityVersion)

        // Re-registering with the same peerId keeps the existing connection and the old timeout;
        // the timeout passed in is ignored.
        if (this.peerId == peerId) {
            return
        }

        "registerToSignaling -> peerId:$peerId protocolVersion:$p2pProtocolVersion compatibilityVersion:$p2pProtocolCompatibilityVersion timeout:$timeout"
            .logWithScopes(LogLevel.DEBUG, LogScope.SIGNALING)

        // Any previous signaling connection is closed before the replacement opens, so at most one
        // connection is held.
        signalingConnection?.close()
        signalingConnection = signalingConnectionFactory.openConnection(this@PeerDataChannelPool, peerId)
        this.peerId = peerId
        this.timeout = timeout.toLong()
    }

    /**
     * Asks one peer for a batch of chunks of a segment; unlike sendChunk it does not return the
     * send result.
     */
    fun sendChunkRequest(
        connectionId: String,
        track: Long,
        segment: Long,
        requestId: Int,
        chunkBatch: String,
        isSafe: Boolean
    ) {
        "[MESSAGE][UP] Send CHUNKS_REQUEST -> connectionId:$connectionId track:$track segment:$segment requestId:$requestId chunkBatch:$chunkBatch isSafe:$isSafe"
            .logWithScopes(LogLevel.DEBUG, LogScope.P2P)

        sendData(
            connectionId,
            P2PProtocolMessages.ChunksRequest.newBuilder()
                .setTrack(track)
                .setSegment(segment)
                .setRequestId(requestId)
                .setChunkBatch(chunkBatch)
                .setIsSafe(isSafe)
                .toBuffer()
        )
    }

    /**
     * Sends one stored chunk; it returns false when binaryDataId is not in the store or that chunk
     * slot is null.
     */
    fun sendChunk(
        connectionId: String,
        requestId: Short,
        chunkIndex: Short,
        binaryDataId: String
    ): Boolean {
        "[DATA][UP] Send Chunk -> connectionId:$connectionId requestId:$requestId chunkIndex:$chunkIndex binaryDataId:$binaryDataId"
            .logWithScopes(LogLevel.DEBUG, LogScope.P2P)
        return binaryDataStore.get(binaryDataId)?.let { binaryData ->
            val chunkByteBuffer = binaryData.chunks[chunkIndex.toInt()]

            chunkByteBuffer?.let {
                // binaryBuffer is one buffer reused for every chunk and chunk-missed message, so
                // its contents are overwritten by put before each send.
                sendData(connectionId, binaryBuffer.put(requestId, chunkIndex, chunkByteBuffer))
            }
        } ?: false
    }

    /**
     * Goes to every channel in the pool, including ones still connecting; each channel's send
     * decides what happens to the message.
     */
    fun broadcastHasSegmentRequest(track: Long, segment: Long) {
        "[MESSAGE][UP] Broadcast HAS_SEGMENT_REQUEST -> track:$track segment:$segment"
            .logWithScopes(LogLevel.DEBUG, LogScope.P2P)

        sendData(P2PProtocolMessages.HasSegmentRequest.newBuilder().setTrack(track).setSegment(segment).toBuffer())
    }

    /**
     * Single-peer counterpart of broadcastHasSegmentRequest.
     */
    fun sendHasSegmentRequest(connectionId: String, track: Long, segment: Long) {
        "[MESSAGE][UP] Send HAS_SEGMENT_REQUEST -> track:$track"
            .logWithScopes(LogLevel.DEBUG, LogScope.P2P)

        sendData(
            connectionId,
            P2PProtocolMessages.HasSegmentRequest.newBuilder()
                .setTrack(track)
                .setSegment(segment)
                .toBuffer()
        )
    }

    /**
     * Tells one peer whether and how it holds a segment, with size, hash and trust flag, plus
     * isPushed as a separate field outside the segment info.
     */
    fun sendHasSegmentRequestAnswer(
        connectionId: String,
        track: Long,
        segment: Long,
        size: Int,
        hash: Int,
        isTrusted: Boolean,
        isPushed: Boolean
    ) {
        "[MESSAGE][UP] Send HAS_SEGMENT_ANSWER -> connectionId:$connectionId track:$track segment:$segment size:$size hash:$hash isTrusted:$isTrusted isPushed:$isPushed"
            .logWithScopes(LogLevel.DEBUG, LogScope.P2P)

        sendData(
            connectionId,
            P2PProtocolMessages.HasSegmentAnswer.newBuilder()
                .setIsPushed(isPushed)
                .setSegmentInfo(
                    P2PProtocolMessages.SegmentInfo.newBuilder()
                        .setTrack(track)
                        .setSegment(segment)
                        .setSize(size)
                        .setHash(hash)
                        .setIsTrusted(isTrusted)
                        .build()
                )
                .toBuffer()
        )
    }

    /**
     * Reuses binaryBuffer to tell the peer that chunkIndex of requestId cannot be sent; returns
     * the send result.
     */
    fun sendChunkMissed(connectionId: String, requestId: Short, chunkIndex: Short): Boolean {
        "[DATA][UP] Send ChunkMissed -> connectionId:$connectionId requestId:$requestId chunkIndex:$chunkIndex"
            .logWithScopes(LogLevel.DEBUG, LogScope.P2P)
        return sendData(connectionId, binaryBuffer.putChunkMissed(requestId, chunkIndex))
    }

    /**
     * Same message as sendHasSegmentRequestAnswer, sent to every channel in the pool.
     */
    fun broadcastHasRequestAnswer(
        track: Long,
        segment: Long,
        size: Int,
        hash: Int,
        isTrusted: Boolean,
        isPushed: Boolean
    ) {
        "[MESSAGE][UP] Broadcast HAS_SEGMENT_ANSWER -> track:$track segment:$segment size:$size hash:$hash isTrusted:$isTrusted isPushed:$isPushed"
            .logWithScopes(LogLevel.DEBUG, LogScope.P2P)

        sendData(
            P2PProtocolMessages.HasSegmentAnswer.newBuilder()
                .setIsPushed(isPushed)
                .setSegmentInfo(
                    P2PProtocolMessages.SegmentInfo.newBuilder()
                        .setTrack(track)
                        .setSegment(segment)
                        .setSize(size)
                        .setHash(hash)
                        .setIsTrusted(isTrusted)
                        .build()
                )
                .toBuffer()
        )
    }

    fun sendHeartbeat(connectionId: String, track: Long) {
        "[MESSAGE][UP] Send HEARTBEAT -> track:$track"
            .logWithScopes(LogLevel.DEBUG, LogScope.P2P)

        sendData(
            connectionId,
            P2PProtocolMessages.Heartbeat.newBuilder().setTrack(track).toBuffer()
        )
    }

    /**
     * Heartbeat for the given track sent to every channel in the pool.
     */
    fun broadcastHeartBeat(track: Long) {
        "[MESSAGE][UP] Broadcast HEARTBEAT -> track:$track"
            .logWithScopes(LogLevel.DEBUG, LogScope.P2P)

        sendData(P2PProtocolMessages.Heartbeat.newBuilder().setTrack(track).toBuffer())
    }

    /**
     * Sends local client info and protocol version to one peer; the version goes over the wire in
     * its serialized form.
     */
    fun sendInfo(
        connectionId: String,
        platform: String,
        property: String,
        uaName: String,
        uaOs: String,
        analyticsToken: String,
        p2pProtocolVersion: Version
    ) {
        "[MESSAGE][UP] Send INFO -> connectionId:$connectionId platform:android property:$property uaName:native uaOs:android analyticsToken:$analyticsToken p2pProtocolVersion:$p2pProtocolVersion"
            .logWithScopes(LogLevel.DEBUG, LogScope.P2P)

        sendData(
            connectionId,
            P2PProtocolMessages.Info.newBuilder()
                .setPlatform(platform)
                .setProperty(property)
                .setUaName(uaName)
                .setUaOs(uaOs)
                .setAnalyticsToken(analyticsToken)
                .setP2PProtocolVersion(p2pProtocolVersion.serialized)
                .toBuffer()
        )
    }

    /**
     * Adds a "peers" object with the counts gathered since the previous call, then zeroes them, so
     * each report covers one interval only. Example: three NEW-state ICE timeouts since the last
     * report give timeoutNewConnection 3 in this payload and 0 in the next.
     */
    @Synchronized
    override fun appendStatsAnalytics(statsPayload: JSONObject) {

        statsPayload.insert("peers") {
            put("offerTimeout", offerTimeout)
            put("answerTimeout", answerTimeout)
            put("timeoutLocalSdp", timeoutLocalSdp)
            put("timeoutRemoteSdp", timeoutRemoteSdp)
            put("timeoutLocalSdpWithStun", timeoutLocalSdpWithStun)
            put("timeoutRemoteSdpWithStun", timeoutRemoteSdpWithStun)
            put("timeoutNewConnection", timeoutNewConnection)
            put("timeoutCheckingConnection", timeoutCheckingConnection)
            put("timeoutFailedConnection", timeoutFailedConnection)
            put("timeoutNewIce", timeoutNewIce)
            put("timeoutGatheringIce", timeoutGatheringIce)
            put("timeoutCompleteIce", timeoutCompleteIce)
            put("unansweredOffer", unansweredOffer)
            // The two atomic counters are read and reset in one step by getAndReset, while the
            // volatile counters are zeroed below, which @Synchronized keeps from interleaving with
            // onTimeout.
            put("lateMessage", lateMessage.getAndReset())
            put("offer", offer.getAndReset())
        }
        offerTimeout = 0
        answerTimeout = 0
        timeoutLocalSdp = 0
        timeoutRemoteSdp = 0
        timeoutLocalSdpWithStun = 0
        timeoutRemoteSdpWithStun = 0
        timeoutNewConnection = 0
        timeoutCheckingConnection = 0
        timeoutFailedConnection = 0
        timeoutNewIce = 0
        timeoutGatheringIce = 0
        timeoutCompleteIce = 0
        unansweredOffer = 0
    }
}

/*
 * Exposes peer connection controls to WebView JavaScript: each @JavascriptInterface method
 * forwards its arguments to PeerDataChannelPool and catches any Exception the pool throws, so none
 * of them reaches the JavaScript caller. Failures go to ErrorAggregator. The chunk request,
 * heartbeat, segment request, answer and info senders wrap them in a
 * P2PMessageSerializationException whose extendedMessage carries the arguments; the other methods
 * report the raw exception. Methods that return a value give a fallback on failure: false for the
 * Boolean ones and 0 for getBufferedAmount. SessionInformation is read only by sendInfoMessage, to
 * fill the fields that JavaScript does not pass.
 */
package io.dravoza.dna.core.peer

import android.webkit.JavascriptInterface
import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.context.config.SessionInformation
import io.dravoza.dna.core.error.ErrorAggregator
import io.dravoza.dna.core.js.PanamaInteractor

/**
 * Built from its three collaborators and keeps no other fields.
 */
@DnaBean
internal class PeerConnectorInteractor constructor(private val peerDataChannelPool: PeerDataChannelPool,
                                                   private val errorAggregator: ErrorAggregator,
                                                   private val sessionInformation: SessionInformation) : PanamaInteractor {

    /**
     * A fixed string for the PanamaInteractor contract; it is not derived from the class name, so
     * renaming the class leaves it unchanged.
     */
    override fun name(): String = "PeerConnectorInteractor"

    /**
     * Returns the pool's answer on success. A thrown Exception is reported and turned into false,
     * so the caller cannot tell a failure from a plain false result.
     */
    @JavascriptInterface
    fun openConnection(remotePeerId: String): Boolean {
        return try {
            peerDataChannelPool.openDataChannel(remotePeerId)
        } catch (e: Exception) {
            errorAggregator.error(e)
            false
        }
    }

    @JavascriptInterface
    fun closeConnection(connectionId: String) {
        try {
            peerDataChannelPool.closeDataChannel(connectionId)
        } catch (e: Exception) {
            errorAggregator.error(e)
        }
    }

    /**
     * A failure reads as 0L, the same value as an empty buffer, once the error has been reported.
     */
    @JavascriptInterface
    fun getBufferedAmount(connectionId: String): Long {
        return try {
            peerDataChannelPool.getBufferedAmount(connectionId)
        } catch (e: Exception) {
            errorAggregator.error(e)
            0L
        }
    }

    /**
     * The extendedMessage lists every argument, so the error report carries the whole rejected
     * request.
     */
    @JavascriptInterface
    fun sendChunkRequestMessage(connectionId: String, track: Long, segment: Long, requestId: Int, chunkBatch: String, isSafe: Boolean) {
        try {
            peerDataChannelPool.sendChunkRequest(connectionId, track, segment, requestId, chunkBatch, isSafe)
        } catch (e: Exception) {
            errorAggregator.error(P2PMessageSerializationException(message = "Impossible to serialize CHUNKS_REQUEST message",
                    extendedMessage = "connectionId:$connectionId track:$track segment:$segment requestId:$requestId chunkBatch:$chunkBatch isSafe:$isSafe",
                    exception = e))
        }
    }

    /**
     * track and segment arrive as Short here, but as Long in the message senders below. Errors are
     * reported unwrapped, and the call answers false.
     */
    @JavascriptInterface
    fun sendChunk(connectionId: String, track: Short, segment: Short, segmentId: String): Boolean {
        return try {
            peerDataChannelPool.sendChunk(connectionId, track, segment, segmentId)
        } catch (e: Exception) {
            errorAggregator.error(e)
            false
        }
    }

    @JavascriptInterface
    fun sendChunkMissed(connectionId: String, track: Short, segment: Short): Boolean {
        return try {
            peerDataChannelPool.sendChunkMissed(connectionId, track, segment)
        } catch (e: Exception) {
            errorAggregator.error(e)
            false
        }
    }

    /**
     * This method and sendHeartbeatMessage report the same message and extendedMessage, so their
     * errors look alike in the aggregator.
     */
    @JavascriptInterface
    fun broadcastHeartbeatMessage(track: Long) {
        try {
            peerDataChannelPool.broadcastHeartBeat(track)
        } catch (e: Exception) {
            errorAggregator.error(P2PMessageSerializationException(message = "Impossible to serialize HEARTBEAT message",
                    extendedMessage = "track:$track",
                    exception = e))
        }
    }

    @JavascriptInterface
    fun sendHeartbeatMessage(connectionId: String, track: Long) {
        try {
            peerDataChannelPool.sendHeartbeat(connectionId, track)
        } catch (e: Exception) {
            errorAggregator.error(P2PMessageSerializationException(message = "Impossible to serialize HEARTBEAT message",
                    extendedMessage = "track:$track",
                    exception = e))
        }
    }

    /**
     * The JavaScript-facing names say SegmentRequest while the pool calls say HasSegmentRequest;
     * the error text names the HAS_SEGMENT_REQUEST message type.
     */
    @JavascriptInterface
    fun broadcastSegmentRequestMessage(track: Long, segment: Long) {
        try {
            peerDataChannelPool.broadcastHasSegmentRequest(track, segment)
        } catch (e: Exception) {
            errorAggregator.error(P2PMessageSerializationException(message = "Impossible to serialize HAS_SEGMENT_REQUEST message",
                    extendedMessage = "track:$track segment:$segment",
                    exception = e))
        }
    }

    @JavascriptInterface
    fun sendSegmentRequestMessage(connectionId: String, track: Long, segment: Long) {
        try {
            peerDataChannelPool.sendHasSegmentRequest(connectionId, track, segment)
        } catch (e: Exception) {
            errorAggregator.error(P2PMessageSerializationException(message = "Impossible to serialize HAS_SEGMENT_REQUEST message",
                    extendedMessage = "track:$track segment:$segment",
                    exception = e))
        }
    }

    /**
     * The six answer fields go to the pool in the same order as the JavaScript arguments, and they
     * are repeated in that order in extendedMessage.
     */
    @JavascriptInterface
    fun broadcastRequestAnswerMessage(track: Long, segment: Long, size: Int, hash: Int, isTrusted: Boolean, isPushed: Boolean) {
        try {
            peerDataChannelPool.broadcastHasRequestAnswer(track, segment, size, hash, isTrusted, isPushed)
        } catch (e: Exception) {
            errorAggregator.error(P2PMessageSerializationException(message = "Impossible to serialize HAS_SEGMENT_ANSWER message",
                    extendedMessage = "track:$track segment:$segment size:$size hash:$hash isTrusted:$isTrusted isPushed:$isPushed",
                    exception = e))
        }
    }

    @JavascriptInterface
    fun sendSegmentRequestAnswerMessage(connectionId: String, track: Long, segment: Long, size: Int, hash: Int, isTrusted: Boolean, isPushed: Boolean) {
        try {
            peerDataChannelPool.sendHasSegmentRequestAnswer(connectionId, track, segment, size, hash, isTrusted, isPushed)
        } catch (e: Exception) {
            errorAggregator.error(P2PMessageSerializationException(message = "Impossible to serialize HAS_SEGMENT_ANSWER message",
                    extendedMessage = "track:$track segment:$segment size:$size hash:$hash isTrusted:$isTrusted isPushed:$isPushed",
                    exception = e))
        }
    }

    /**
     * Only connectionId and the version come from JavaScript. platform and uaOs are fixed to
     * android, uaName to native, a null property becomes default, and the analytics token is the
     * session's peer id. Version.from runs inside the try, so anything it throws is reported as an
     * INFO serialization error.
     */
    @JavascriptInterface
    fun sendInfoMessage(connectionId: String, p2pProtocolVersion: String) {
        try {
            peerDataChannelPool.sendInfo(connectionId,
                    platform = "android",
                    property = sessionInformation.property ?: "default",
                    uaName = "native",
                    uaOs = "android",
                    analyticsToken = sessionInformation.peerInfos.peerId,
                    p2pProtocolVersion = Version.from(p2pProtocolVersion))
        } catch (e: Exception) {
            // The error text logs sessionInformation.property as it is, so a null shows as null
            // here even though the message would have carried default.
            errorAggregator.error(P2PMessageSerializationException(message = "Impossible to serialize INFO message",
                    extendedMessage = "platform:android property:${sessionInformation.property} uaName:native uaOs:android analyticsToken:${sessionInformation.peerInfos.peerId} p2pProtocolVersion:${p2pProtocolVersion}",
                    exception = e))
        }
    }

    /**
     * Forwards the peer id, both version strings and the timeout to the pool unchanged. Any
     * Exception is reported raw and nothing is returned, so JavaScript gets no sign of the
     * failure.
     */
    @JavascriptInterface
    fun registerToSignaling(peerId: String, p2pProtocolVersion: String, p2pProtocolCompatibilityVersion: String, timeout: Int) {
        try {
            peerDataChannelPool.registerToSignaling(peerId, p2pProtocolVersion, p2pProtocolCompatibilityVersion, timeout)
        } catch (e: Exception) {
            errorAggregator.error(e)
        }
    }
}

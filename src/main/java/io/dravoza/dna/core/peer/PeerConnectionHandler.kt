/*
 * Turns peer-to-peer connection events and decoded protocol messages into JavaScript call strings
 * and hands each one to CallExecutor, one Panama call per event. Each method builds its string
 * with buildString: the function name and opening parenthesis first, then every argument except
 * the last through a WithComma helper, then the last argument and a closing ");". Text values go
 * through the escape helpers, while numbers and booleans are appended as they are. Only
 * onOfferReceived waits for a reply; every other method goes through execute and returns nothing.
 */
package io.dravoza.dna.core.peer

import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.js.CallExecutor
import io.dravoza.dna.core.utils.appendEscapeString
import io.dravoza.dna.core.utils.appendEscapeStringWithComma
import io.dravoza.dna.core.utils.appendWithComma
import io.dravoza.dna.core.utils.encodeAndAppend
import io.dravoza.dna.schemas.P2PProtocolMessages

@DnaBean
internal class PeerConnectionHandler(private val callExecutor: CallExecutor) {

    fun onBufferAmountLow(connectionId: String) {
        callExecutor.execute(buildString {
            append("Panama.onBufferAmountLow(")
            appendEscapeString(connectionId)
            append(");")
        })
    }

    /**
     * Only identifiers and numbers cross over: the channel and binary data ids, the request and
     * chunk indices, the offset and the payload size. The payload bytes are not part of the call.
     */
    fun onChunk(dataChannelId: String, binaryDataId: String, requestId: Short, chunkIndex: Short, dataOffset: Int, payloadSize: Int) {
        callExecutor.execute(buildString {
            append("Panama.onChunk(")
            appendEscapeStringWithComma(dataChannelId)
            appendEscapeStringWithComma(binaryDataId)
            appendWithComma(requestId)
            appendWithComma(chunkIndex)
            appendWithComma(dataOffset)
            append(payloadSize)
            append(");")
        })
    }

    fun onChunkMissed(connectionId: String, track: Short, segment: Short) {
        callExecutor.execute(buildString {
            append("Panama.onChunkMissed(")
            appendEscapeStringWithComma(connectionId)
            appendWithComma(track)
            appendWithComma(segment)
            append(");")
        })
    }

    fun onChunkRequestMessage(connectionId: String, chunksRequest: P2PProtocolMessages.ChunksRequest, index: Int) {
        callExecutor.execute(buildString {
            append("Panama.onChunkRequestMessage(")
            appendEscapeStringWithComma(connectionId)
            appendWithComma(chunksRequest.track)
            appendWithComma(chunksRequest.segment)
            appendWithComma(chunksRequest.requestId)
            // chunkBatch is text in the message, so it goes through the escape helper while the
            // fields around it are appended as values.
            appendEscapeStringWithComma(chunksRequest.chunkBatch)
            appendWithComma(chunksRequest.isSafe)
            // index comes from the caller rather than from the message, and it closes the argument
            // list.
            append(index)
            append(");")
        })
    }

    fun onConnectionDeclined(remotePeerId: String) {
        callExecutor.execute(buildString {
            // The JavaScript name drops the on prefix of the Kotlin method, and the same holds for
            // connectionFailed, connectionOpened and connectionTimeout.
            append("Panama.connectionDeclined(")
            appendEscapeString(remotePeerId)
            append(");")
        })
    }

    fun onConnectionFailed(remotePeerId: String) {
        callExecutor.execute(buildString {
            append("Panama.connectionFailed(")
            appendEscapeString(remotePeerId)
            append(");")
        })
    }

    fun onConnectionOpen(connectionId: String, remotePeerId: String, protocolVersion: Version, serverSide: Boolean, timeToOpen: Long) {
        callExecutor.execute(buildString {
            append("Panama.connectionOpened(")
            appendEscapeStringWithComma(connectionId)
            appendEscapeStringWithComma(remotePeerId)
            // protocolVersion is sent as the text that Version.toString gives, escaped like the
            // other strings.
            appendEscapeStringWithComma(protocolVersion.toString())
            // timeToOpen goes before serverSide, which is the reverse of the Kotlin parameter order.
            // Reordering these would shift the JavaScript arguments.
            appendWithComma(timeToOpen)
            append(serverSide)
            append(");")
        })
    }

    fun onConnectionTimeout(remotePeerId: String) {
        callExecutor.execute(buildString {
            append("Panama.connectionTimeout(")
            appendEscapeString(remotePeerId)
            append(");")
        })
    }

    fun onDisconnect(connectionId: String) {
        callExecutor.execute(buildString {
            append("Panama.onDisconnect(")
            appendEscapeString(connectionId)
            append(");")
        })
    }

    fun onGatheredStats(connectionId: String, details: String) {
        callExecutor.execute(buildString {
            append("Panama.onGatheredStats(")
            appendEscapeStringWithComma(connectionId)
            // details is the last argument, and it goes through encodeAndAppend instead of the
            // escape helpers used for connectionId.
            encodeAndAppend(details)
            append(");")
        })
    }

    fun onHasSegmentRequestAnswerMessage(connectionId: String, hasSegmentAnswer: P2PProtocolMessages.HasSegmentAnswer, index: Int) {
        callExecutor.execute(buildString {
            // The JavaScript name leaves out the Has of the Kotlin method, and
            // onHasSegmentRequestMessage below maps the same way.
            append("Panama.onSegmentRequestAnswerMessage(")
            appendEscapeStringWithComma(connectionId)
            // The segmentInfo fields go in the order track, segment, size, hash, isTrusted,
            // followed by isPushed from the answer itself.
            appendWithComma(hasSegmentAnswer.segmentInfo.track)
            appendWithComma(hasSegmentAnswer.segmentInfo.segment)
            appendWithComma(hasSegmentAnswer.segmentInfo.size)
            appendWithComma(hasSegmentAnswer.segmentInfo.hash)
            appendWithComma(hasSegmentAnswer.segmentInfo.isTrusted)
            appendWithComma(hasSegmentAnswer.isPushed)
            append(index)
            append(");")
        })
    }

    fun onHasSegmentRequestMessage(connectionId: String, hasSegmentRequest: P2PProtocolMessages.HasSegmentRequest, index: Int) {
        callExecutor.execute(buildString {
            append("Panama.onSegmentRequestMessage(")
            appendEscapeStringWithComma(connectionId)
            appendWithComma(hasSegmentRequest.track)
            appendWithComma(hasSegmentRequest.segment)
            append(index)
            append(");")
        })
    }

    fun onHeartbeatMessage(connectionId: String, heartbeat: P2PProtocolMessages.Heartbeat, index: Int) {
        callExecutor.execute(buildString {
            append("Panama.onHeartbeatMessage(")
            appendEscapeStringWithComma(connectionId)
            appendWithComma(heartbeat.track)
            append(index)
            append(");")
        })
    }

    fun onInfoMessage(connectionId: String, info: P2PProtocolMessages.Info, index: Int) {
        callExecutor.execute(buildString {
            append("Panama.onInfoMessage(")
            appendEscapeStringWithComma(connectionId)
            appendEscapeStringWithComma(info.platform)
            appendEscapeStringWithComma(info.property)
            appendEscapeStringWithComma(info.uaName)
            appendEscapeStringWithComma(info.uaOs)
            appendEscapeStringWithComma(info.analyticsToken)
            // The protocol version is passed through Version.from and back to text rather than
            // forwarded as it arrived, so Version decides the string the JavaScript side sees.
            appendEscapeStringWithComma(Version.from(info.p2PProtocolVersion).toString())
            append(index)
            append(");")
        })
    }

    /**
     * Suspends and reads a reply: executeString yields a nullable string, and toBoolean accepts
     * only "true" in any letter case. So "true" or "TRUE" gives true, while "1", "yes" or a null
     * reply gives false.
     */
    suspend fun onOfferReceived(remotePeerId: String): Boolean =
        callExecutor.executeString(buildString {
            append("Panama.offerReceived(")
            appendEscapeString(remotePeerId)
            append(");")
        })?.toBoolean() ?: false
}

/*
 * Converts signaling offers and answers between protobuf ConnectionMessage objects and bytes.
 * Outgoing messages are filled in through a builder lambda, their session description is encoded
 * by the injected SdpEncoder, and the result is prefixed with the remote peer id. Incoming bytes
 * go the other way: deserialize parses the whole input as a ConnectionMessage, with no peer-id
 * prefix, into a RawMessage.
 */
package io.dravoza.dna.core.peer.signaling

import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.peer.Version
import io.dravoza.dna.schemas.SignalingMessages
import okio.ByteString
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets

@DnaBean
internal class MessageSerializer(private val sdpEncoder: SdpEncoder) {

    /**
     * Creates a fresh builder, applies the caller's field assignments to it, then builds the
     * message.
     */
    private fun buildSignalingMessage(block: SignalingMessages.ConnectionMessage.Builder.() -> Unit): SignalingMessages.ConnectionMessage {
        val builder = SignalingMessages.ConnectionMessage.newBuilder()
        builder.block()
        return builder.build()
    }

    // Layout: remote peer id (UTF-8), a zero byte, then the encoded message
    private fun serializeMessage(remotePeerId: String, message: SignalingMessages.ConnectionMessage): ByteString {
        val messageBytes = message.toByteArray()

        // The extra byte holds the zero separator.
        val bytes = ByteBuffer.allocate(remotePeerId.length + messageBytes.size + 1)

        bytes.put(remotePeerId.toByteArray(StandardCharsets.UTF_8))
        bytes.put(0)
        bytes.put(messageBytes)

        (bytes as Buffer).rewind()

        // The buffer was rewound so ByteString.of copies from the start; left at the end position,
        // it would copy nothing.
        return ByteString.of(bytes)
    }

    fun deserialize(encodedMessage: ByteString): RawMessage {
        val signalingMessage = SignalingMessages.ConnectionMessage.parseFrom(encodedMessage.toByteArray())

        // The version bytes go through Version.from, and the sdp is decoded using the message
        // type.
        return RawMessage(
                type = signalingMessage.type,
                senderId = signalingMessage.senderId,
                connectionId = signalingMessage.connectionId,
                protocolVersion = Version.from(signalingMessage.protocolVersion),
                sdp = sdpEncoder.decode(signalingMessage.type, signalingMessage.sdp),
                accepted = signalingMessage.accepted
        )
    }

    fun serializeAnswer(remotePeerId: String,
                        senderId: String,
                        connectionId: String,
                        accepted: Boolean,
                        protocolVersion: Version,
                        sessionDescription: String?): ByteString {

        return serializeMessage(remotePeerId, buildSignalingMessage {
            type = SignalingMessages.ConnectionMessage.Type.ANSWER
            this.accepted = accepted
            this.senderId = senderId
            this.connectionId = connectionId
            this.protocolVersion = protocolVersion.serialized
            // With no session description, the sdp field is left unset.
            sessionDescription?.let {
                sdp = sdpEncoder.encode(it)
            }
        })
    }

    fun serializeOffer(remotePeerId: String,
                       senderId: String,
                       connectionId: String,
                       protocolVersion: Version,
                       sessionDescription: String): ByteString {

        // accepted is not set, so an offer carries the protobuf default of false.
        return serializeMessage(remotePeerId, buildSignalingMessage {
            type = SignalingMessages.ConnectionMessage.Type.OFFER
            this.senderId = senderId
            this.connectionId = connectionId
            this.protocolVersion = protocolVersion.serialized
            sdp = sdpEncoder.encode(sessionDescription)
        })
    }
}

/*
 * Encodes and decodes the peer messages carried over WebRTC data channels. Each message starts
 * with one type byte. Protobuf messages follow it with their serialized body. Chunk and
 * chunk-missed messages follow it with two shorts, the segment and chunk ids, and a chunk then
 * adds its raw bytes. Readers call getMessageType first, which moves the position past the type
 * byte, and then parse the remaining bytes with the matching as… function.
 */
@file:JvmName("P2PProtocolKt")

package io.dravoza.dna.core.peer

import com.google.protobuf.ByteString
import com.google.protobuf.MessageLite

import io.dravoza.dna.schemas.P2PProtocolMessages

import java.io.ByteArrayInputStream
import java.io.InputStream
import java.nio.ByteBuffer

import org.webrtc.DataChannel

/**
 * Copies the bytes from the position to the limit, leaving the position at the limit.
 */
private fun ByteBuffer.toInputStream() : InputStream {
    val size = remaining()
    val array = ByteArray(size)
    for (i in 0..size-1) {
        array[i] = get()
    }
    return ByteArrayInputStream(array)
}

const val METADATA_SIZE = 4

/**
 * Reads one byte and advances the position, and any number with no known type maps to
 * UNRECOGNIZED. The byte is sign-extended, so values above 127 come out negative.
 */
internal fun ByteBuffer.getMessageType() = P2PProtocolMessages.MessageType.forNumber(get().toInt()) ?: P2PProtocolMessages.MessageType.UNRECOGNIZED

internal fun ByteBuffer.asHasSegmentRequest() =
        io.dravoza.dna.schemas.P2PProtocolMessages.HasSegmentRequest.parseFrom(toInputStream())

internal fun ByteBuffer.asHasSegmentAnswer() =
        io.dravoza.dna.schemas.P2PProtocolMessages.HasSegmentAnswer.parseFrom(toInputStream())

internal fun ByteBuffer.asChunksRequest() =
        io.dravoza.dna.schemas.P2PProtocolMessages.ChunksRequest.parseFrom(toInputStream())

internal fun ByteBuffer.asHeartbeat() =
        io.dravoza.dna.schemas.P2PProtocolMessages.Heartbeat.parseFrom(toInputStream())

internal fun ByteBuffer.asInfo() =
        io.dravoza.dna.schemas.P2PProtocolMessages.Info.parseFrom(toInputStream())

/**
 * Returns null instead of throwing when i is at or past the end, for example i = 3 on a 3-byte
 * string.
 */
internal fun ByteString.intOrNullAt(i: Int) : Int? = if (i < size()) {
    byteAt(i).toInt()
} else {
    null
}

/**
 * Copies the whole chunk through a rewound read-only view, so the caller's buffer position stays
 * unchanged. Flip then limits data to the 5 header bytes plus the chunk.
 */
internal fun DataChannel.Buffer.put(segmentId: Short, chunkId: Short, chunk: ByteBuffer) : DataChannel.Buffer {
    val readOnlyChunk = chunk.asReadOnlyBuffer().apply { rewind() }
    data.clear()
    data.put(P2PProtocolMessages.MessageType.CHUNK.number.toByte()).putShort(segmentId).putShort(chunkId).put(readOnlyChunk)
    data.flip()

    return this
}

internal fun DataChannel.Buffer.putChunkMissed(segmentId: Short, chunkId: Short,) : DataChannel.Buffer {
    data.clear()
    data.put(P2PProtocolMessages.MessageType.CHUNK_MISSED.number.toByte()).putShort(segmentId).putShort(chunkId)
    data.flip()

    return this
}

/**
 * Rewind rather than flip readies the buffer, because it is allocated exactly full; true marks it
 * as binary.
 */
private fun MessageLite.toBuffer(type: P2PProtocolMessages.MessageType) : DataChannel.Buffer {
    val bytes = toByteArray()
    val data = ByteBuffer.allocate(bytes.size + 1).put(type.number.toByte()).put(bytes)
    data.rewind()
    return DataChannel.Buffer(data, true)
}

internal fun P2PProtocolMessages.Info.Builder.toBuffer() = build().toBuffer(P2PProtocolMessages.MessageType.INFO)

internal fun P2PProtocolMessages.HasSegmentRequest.Builder.toBuffer() = build().toBuffer(P2PProtocolMessages.MessageType.HAS_SEGMENT_REQUEST)

internal fun P2PProtocolMessages.HasSegmentAnswer.Builder.toBuffer() = build().toBuffer(P2PProtocolMessages.MessageType.HAS_SEGMENT_ANSWER)

internal fun P2PProtocolMessages.ChunksRequest.Builder.toBuffer() = build().toBuffer(P2PProtocolMessages.MessageType.CHUNKS_REQUEST)

internal fun P2PProtocolMessages.Heartbeat.Builder.toBuffer() = build().toBuffer(P2PProtocolMessages.MessageType.HEARTBEAT)

/*
 * Writes and reads bytes and shorts as unsigned values by masking. For example, 200 is stored as
 * the byte -56 and read back as 200.
 */
package io.dravoza.dna.core.utils

import java.nio.ByteBuffer

fun ByteBuffer.putUnsignedByte(value: Int): ByteBuffer {
    return put((value and 0xFF).toByte())
}

fun ByteBuffer.putUnsignedShort(value: Int): ByteBuffer {
    return putShort((value and 0xFFFF).toShort())
}

fun ByteBuffer.unsignedByte(): Int {
    return get().toInt() and 0xFF
}

fun ByteBuffer.unsignedShort(): Int {
    return getShort().toInt() and 0xFFFF
}

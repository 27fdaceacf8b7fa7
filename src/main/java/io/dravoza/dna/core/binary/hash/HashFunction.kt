package io.dravoza.dna.core.binary.hash

import java.nio.ByteBuffer
import java.util.zip.CRC32

/**
 * The segment hash peers compare: CRC-32 of the first size bytes of the chunks, in order.
 */
internal object HashFunction {
    fun computeHash(chunks: Array<ByteBuffer?>, size: Int): Int {
        val crc = CRC32()
        var remaining = size
        for (chunk in chunks) {
            if (chunk == null || remaining <= 0) continue
            val view = chunk.asReadOnlyBuffer().apply { rewind() }
            val length = minOf(view.limit(), remaining)
            view.limit(length)
            crc.update(view)
            remaining -= length
        }
        return crc.value.toInt()
    }
}

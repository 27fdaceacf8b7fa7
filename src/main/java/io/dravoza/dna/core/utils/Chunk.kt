/*
 * Helpers over ByteBuffer chunk arrays whose null slots are skipped; the first non-null chunk's
 * capacity sets the chunk size.
 */
package io.dravoza.dna.core.utils

import java.nio.ByteBuffer

internal fun Array<ByteBuffer?>.chunkCapacity() = find { it != null }?.capacity() ?: 0

internal fun Array<ByteBuffer?>.copy(block: (ByteArray, Int) -> Unit) {
    // One array is reused for every chunk, so block must use its first len bytes before returning.
    val byteArray = ByteArray(chunkCapacity())

    forEach {
        it?.asReadOnlyBuffer()?.apply {
            rewind()
            get(byteArray, 0, limit())
            block(byteArray, limit())
        }
    }
}

internal inline fun Array<ByteBuffer?>.moveInto(
    chunkArray: Array<ByteBuffer?>,
    offset: Int,
    block: (ByteBuffer) -> Unit) {

    // With capacity 4096, offset 8192 puts piece 0 into slot 2 and piece 1 into slot 3.
    val pieceIndex = offset / chunkCapacity()
    forEachIndexed { index, piece ->
        val destinationIndex = pieceIndex + index
        piece?.let {
            chunkArray[destinationIndex]?.let(block)
            chunkArray[destinationIndex] = it
        }
    }
}

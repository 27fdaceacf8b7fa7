package io.dravoza.dna.core.binary.store

import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Reuses the fixed-size buffers segments are cut into. allocate gives the empty slots for a
 * segment of a given size; borrow gives a cleared buffer; recycle takes buffers back.
 */
class ChunkPool(val chunkSize: Int = DEFAULT_CHUNK_SIZE) {

    private val pool = ConcurrentLinkedQueue<ByteBuffer>()

    fun allocate(size: Int): Array<ByteBuffer?> = arrayOfNulls((size + chunkSize - 1) / chunkSize)

    fun borrow(): ByteBuffer = pool.poll()?.apply { clear() } ?: ByteBuffer.allocate(chunkSize)

    fun recycle(buffer: ByteBuffer) {
        if (buffer.capacity() == chunkSize) pool.offer(buffer)
    }

    fun recycle(buffers: Array<out ByteBuffer?>) {
        buffers.forEach { it?.let(::recycle) }
    }

    companion object {
        const val DEFAULT_CHUNK_SIZE = 16 * 1024
    }
}

package io.dravoza.dna.core.utils

import java.io.RandomAccessFile

/**
 * Reads a RandomAccessFile from its start, either only the first line or lazily as a Sequence of
 * lines. Both rewind to offset 0 and move the file pointer that all readers of this file share.
 */
fun RandomAccessFile.firstLine(): String {
    seek(0)
    return readLine()
}

private class LineIterator(private val random: RandomAccessFile) : Iterator<String> {

    /**
     * The line is read one ahead, so hasNext can answer without reading the file.
     */
    private var nextLine: String? = null

    init {
        random.seek(0)
        nextLine = random.readLine()
    }

    override fun hasNext() = nextLine != null

    override fun next(): String {
        val next = nextLine; nextLine = random.readLine(); return next!!
    }
}

fun RandomAccessFile.lineSequence() = object : Sequence<String> {
    // Each iterator() call seeks back to 0, so the sequence can be walked again, but live
    // iterators share one file pointer.
    override fun iterator(): Iterator<String> = LineIterator(this@lineSequence)
}

/*
 * Runs a command and hands its stdout lines to a block. The reader closes and the process is
 * destroyed once the block returns or throws.
 */
package io.dravoza.dna.core.utils

import java.io.IOException

@Throws(IOException::class)
internal fun <T : Any> Array<String>.execute(block: (line: Sequence<String>) -> T): T =
    Runtime.getRuntime().exec(this).useLines(block)

fun <T : Any> Process.useLines(block: (line: Sequence<String>) -> T): T {
    return try {
        // The sequence must be consumed inside the block, because the reader closes when the block
        // returns.
        inputStream.bufferedReader().use { reader -> block(reader.lineSequence()) }
    } finally {
        destroy()
    }
}

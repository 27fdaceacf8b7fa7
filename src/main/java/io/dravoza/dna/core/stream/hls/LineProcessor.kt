package io.dravoza.dna.core.stream.hls

/**
 * Handles the manifest line starting at index i, appending its output to manifestStringBuilder;
 * returns the index where the next line starts.
 */
interface LineProcessor {
    fun processLine(manifestStringBuilder: StringBuilder, manifest: String, i: Int): Int
}

package io.dravoza.dna.core.stream.hls

import io.dravoza.dna.core.utils.copyInto
import io.dravoza.dna.core.utils.startIndexOfNextLine

/**
 * Sets the live latency of a media playlist: the playlist's own latency tag is dropped and, after
 * the header line, a start offset of targetLatency seconds before the live edge is written.
 */
class PlaylistHeaderProcessor(
        private val ignoreLineProcessor: LineProcessor,
        private val targetLatency: Int
) : LineProcessor {

    override fun processLine(manifestStringBuilder: StringBuilder, manifest: String, i: Int): Int {
        if (manifest.isLatencyTagAtPosition(i)) {
            return ignoreLineProcessor.processLine(manifestStringBuilder, manifest, i)
        }
        val next = manifest.startIndexOfNextLine(i)
        manifest.copyInto(manifestStringBuilder, startIndex = i, endIndex = next)
        val eol = if (next >= 2 && manifest[next - 2] == '\r') "\r\n" else "\n"
        if (manifest[next - 1] != '\n') manifestStringBuilder.append(eol)
        manifestStringBuilder.append(HLS_LATENCY_TAG).append(":TIME-OFFSET=-").append(targetLatency).append(eol)
        return next
    }
}

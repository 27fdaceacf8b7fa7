package io.dravoza.dna.core.stream.hls

import io.dravoza.dna.core.stream.ManifestInfoProvider
import io.dravoza.dna.core.utils.copyInto
import io.dravoza.dna.core.utils.startIndexOfNextLine

/**
 * Rewrites a media playlist: absolute segment URLs go through the proxy (absoluteUrlLineProcessor)
 * and, for a live playlist, the header and latency lines go to playlistHeaderProcessor when one is
 * given. A playlist without an end tag is live.
 */
class PlaylistManifestProcessor(
        private val absoluteUrlLineProcessor: LineProcessor,
        private val playlistHeaderProcessor: LineProcessor?
) : ManifestProcessor, ManifestInfoProvider {

    @Volatile
    override var isLive = false
        private set

    override fun processManifest(manifest: String): String {
        isLive = !manifest.contains(HLS_END_LIST_TAG)
        val headerProcessor = playlistHeaderProcessor?.takeIf { isLive }

        var i = 0
        val manifestSize = manifest.length
        val manifestStringBuilder = StringBuilder(manifestSize)
        var lastWrittenIndex = 0
        while (i < manifestSize) {
            val processor = when {
                manifest.httpOrHttps(at = i) -> absoluteUrlLineProcessor
                headerProcessor != null && (manifest.startsWith(HLS_HEADER_TAG, i) || manifest.isLatencyTagAtPosition(i)) -> headerProcessor
                else -> null
            }
            if (processor != null) {
                manifest.copyInto(manifestStringBuilder, startIndex = lastWrittenIndex, endIndex = i)
                i = processor.processLine(manifestStringBuilder, manifest, i)
                lastWrittenIndex = i
            } else {
                i = manifest.startIndexOfNextLine(i)
            }
        }

        if (lastWrittenIndex == 0 && i >= manifestSize)
            return manifest

        manifest.copyInto(manifestStringBuilder, startIndex = lastWrittenIndex, endIndex = i)
        return manifestStringBuilder.toString()
    }
}

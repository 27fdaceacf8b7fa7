package io.dravoza.dna.core.stream.hls

import io.dravoza.dna.core.utils.copyInto
import io.dravoza.dna.core.utils.startIndexOfNextLine

class MainManifestProcessor(
        private val absoluteUrlLineProcessor: LineProcessor,
        private val ignoreLineProcessor: LineProcessor
) : ManifestProcessor {

    override fun processManifest(manifest: String): String {
        var i = 0
        val manifestSize = manifest.length
        val manifestStringBuilder = StringBuilder(manifestSize)

        var lastWrittenIndex = 0
        // i always sits at a line start, so URL and tag checks only match at the beginning of a
        // line. Untouched text is copied in runs starting at lastWrittenIndex.
        while (i < manifestSize) {

            if (manifest.httpOrHttps(at = i)) {
                //If we are rewriting a url, we need to copy all the content since the last one
                manifest.copyInto(manifestStringBuilder, startIndex = lastWrittenIndex, endIndex = i)
                //Delegate to line processors
                i = absoluteUrlLineProcessor.processLine(manifestStringBuilder, manifest, i)
                lastWrittenIndex = i
            } else if (manifest.isLatencyTagAtPosition(i)) {
                //Before skipping the latency tag line, copy all the content since the last written index
                manifest.copyInto(manifestStringBuilder, startIndex = lastWrittenIndex, endIndex = i)
                //Delegate to line processors
                i = ignoreLineProcessor.processLine(manifestStringBuilder, manifest, i)
                lastWrittenIndex = i
            } else {
                i = manifest.startIndexOfNextLine(i)
            }
        }

        //Check if we don't rewrite anything
        if (lastWrittenIndex == 0 && i >= manifestSize)
            return manifest

        //Copy the rest of the manifest
        manifest.copyInto(manifestStringBuilder, startIndex = lastWrittenIndex, endIndex = i)

        //Output result
        return manifestStringBuilder.toString()
    }
}

/*
 * Rewrites one absolute URL line into its path and query, followed by a dnaOrigin parameter
 * carrying the encoded origin, and appends that to the shared builder. It scans from i to the
 * newline, notes where the origin ends, then returns the index just past the newline so the caller
 * resumes on the next line.
 */
package io.dravoza.dna.core.stream.hls

import io.dravoza.dna.core.utils.AbsoluteUrl
import io.dravoza.dna.core.utils.copyInto

class AbsoluteUrlLineProcessor : LineProcessor {

    private val firstQueryParameter = "?dnaOrigin="
    private val newQueryParameter = "&dnaOrigin="

    override fun processLine(manifestStringBuilder: StringBuilder, manifest: String, i: Int): Int {
        // Index of the third slash (start of the path) or of the first '?', whichever comes first
        var originEndIndex = -1
        var slashCounter = 0
        var queryFound = false

        var pos = i

        // Scanning starts one past i. Slashes at offsets 6, 7 and 9 set originEndIndex to 9, and a
        // '?' seen before a third slash ends the origin there instead.
        do {
            pos++
            if ((pos < manifest.length) && (manifest[pos] == '/')) {
                slashCounter++
                if (slashCounter == 3) {
                    originEndIndex = pos
                }
            } else if ((pos < manifest.length) && (manifest[pos] == '?')) {
                if (originEndIndex == -1)
                    originEndIndex = pos
                queryFound = true
            }

        } while (pos < manifest.length && manifest[pos] != '\n')

        // Check if the url ends with \r\n or just \n
        var urlEndIndex = pos
        val eol = if (manifest[pos - 1] == '\r') {
            urlEndIndex = pos - 1
            "\r\n"
        } else {
            "\n"
        }

        if (originEndIndex != -1) {
            manifest.copyInto(manifestStringBuilder, startIndex = originEndIndex, endIndex = urlEndIndex)
            // Uses '&' when the kept part already carries a query.
            val param = if (queryFound) newQueryParameter else firstQueryParameter
            manifestStringBuilder.append(param)
            AbsoluteUrl.encodeWithStringBuilder(manifestStringBuilder, manifest, i, originEndIndex)
        } else {
            manifestStringBuilder.append(firstQueryParameter)
            AbsoluteUrl.encodeWithStringBuilder(manifestStringBuilder, manifest, i, urlEndIndex)
        }

        manifestStringBuilder.append(eol)

        return pos + 1
    }

}

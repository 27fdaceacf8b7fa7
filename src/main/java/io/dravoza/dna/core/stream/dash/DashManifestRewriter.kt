/*
 * Rewrites a DASH manifest in two passes over the lexer's matches. The first pass decides from the
 * type attribute whether the manifest is live. The second pass copies the text and hands absolute
 * URLs to AbsoluteUrl; when a latency is set on a live manifest, it also swaps the presentation
 * delay. Text outside the matches is copied unchanged.
 */
package io.dravoza.dna.core.stream.dash

import io.dravoza.dna.core.stream.ManifestInfoProvider
import io.dravoza.dna.core.stream.ManifestLexer
import io.dravoza.dna.core.stream.ManifestRewriter
import io.dravoza.dna.core.utils.AbsoluteUrl
import io.dravoza.dna.core.utils.Match

class DashManifestRewriter(lexer: ManifestLexer, val latency: Int? = null) : ManifestRewriter(lexer), ManifestInfoProvider {
    override var isLive = false
        private set

    override fun rewrite(rawContent: String): String {
        val tokens = lexer.tokenize(rawContent)
        // A full first pass is needed because the delay attribute can come before type, and the
        // last type match decides isLive.
        tokens.forEach {
            when (it.token) {
                DashManifestToken.IS_VOD.ordinal -> {
                    isLive = false
                }
                DashManifestToken.IS_LIVE.ordinal -> {
                    isLive = true
                }
                else -> {

                }
            }
        }
        val sb = StringBuilder(rawContent.length)
        var nextStartIndex = 0

        fun StringBuilder.appendMatch(match: Match): StringBuilder {
            return append(rawContent.substring(match.index, match.index + match.length))
        }

        tokens.forEach {
            // Copies the text between the end of the previous match and the start of this one.
            sb.append(rawContent.substring(nextStartIndex, it.index))
            when (it.token) {
                DashManifestToken.ABSOLUTE_URL.ordinal -> {
                    AbsoluteUrl.reverseWithStringBuilder(sb, rawContent, it.index, it.index + it.length)
                }
                DashManifestToken.SUGGESTED_PRESENTATION_DELAY.ordinal -> {
                    // Keeps the original delay unless a replacement will be injected after
                    // type="dynamic".
                    if (latency == null || !isLive) {
                        sb.appendMatch(it)
                    }
                }
                DashManifestToken.IS_LIVE.ordinal -> {
                    sb.appendMatch(it)
                    if (latency != null) {
                        // For example, latency 10 appends suggestedPresentationDelay="PT10S", an
                        // ISO 8601 duration in seconds.
                        sb.append(" suggestedPresentationDelay=\"PT${latency}S\"")
                    }
                }
                DashManifestToken.IS_VOD.ordinal -> {
                    sb.appendMatch(it)
                }
                else -> {
                }
            }
            nextStartIndex = it.index + it.length
        }

        sb.append(rawContent.substring(nextStartIndex, rawContent.length))
        return sb.toString()
    }
}

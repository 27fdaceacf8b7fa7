package io.dravoza.dna.core.stream

import io.dravoza.dna.core.utils.Match

/**
 * Cuts a manifest into the matches a ManifestRewriter acts on, in ascending index order.
 */
interface ManifestLexer {
    fun tokenize(content: String): List<Match>
}

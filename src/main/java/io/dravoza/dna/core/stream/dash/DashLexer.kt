/*
 * Collects the expressions of every DashManifestToken into one ExprMatcher and evaluates it over
 * the manifest text, returning each match tagged with its token's ordinal.
 */
package io.dravoza.dna.core.stream.dash

import io.dravoza.dna.core.stream.ManifestLexer
import io.dravoza.dna.core.utils.ExprMatcher
import io.dravoza.dna.core.utils.Match

class DashLexer : ManifestLexer {

    override fun tokenize(content: String): List<Match> {
        return with(ExprMatcher.Builder()) {
            DashManifestToken.values().forEach { token ->
                token.exprs().forEach {
                    registerExpr(it)
                }
            }
            build().eval(content)
        }
    }
}

/*
 * Lists the manifest features the lexer looks for. Each maps to XML attribute expressions tagged
 * with its ordinal, which DashManifestRewriter compares against Match.token.
 */
package io.dravoza.dna.core.stream.dash

enum class DashManifestToken {
    ABSOLUTE_URL,
    SUGGESTED_PRESENTATION_DELAY,
    IS_LIVE,
    IS_VOD;

    fun exprs(): List<XMLAttribExpr> = when(this) {
        // Only media and initialization values matching http* are matched, in VALUE mode.
        ABSOLUTE_URL -> listOf("media", "initialization").map {
            XMLAttribExpr(it, this.ordinal, "http*", XMLAttribExpr.MatchMode.VALUE)
        }
        SUGGESTED_PRESENTATION_DELAY -> listOf(XMLAttribExpr("suggestedPresentationDelay", this.ordinal))
        IS_LIVE -> listOf(XMLAttribExpr("type", this.ordinal, "dynamic"))
        IS_VOD -> listOf(XMLAttribExpr("type", this.ordinal, "static"))
    }
}

/*
 * Builds the attribute expression name="predicate". In VALUE mode the offsets passed on are the
 * lengths of the name=" prefix and the closing quote, for example 7 and 1 for media.
 */
package io.dravoza.dna.core.stream.dash

import io.dravoza.dna.core.utils.OffsettedExpr

class XMLAttribExpr(attributeName: String,
                    token: Int,
                    valuePredicate: String = "*",
                    matchMode: MatchMode = MatchMode.FULL) : OffsettedExpr("$attributeName=\"$valuePredicate\"", token,
        if (matchMode == MatchMode.FULL) 0 else attributeName.length + 2,
        if (matchMode == MatchMode.FULL) 0 else 1) {

    enum class MatchMode {
        FULL, VALUE
    }
}

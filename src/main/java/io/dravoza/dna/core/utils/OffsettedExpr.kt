/*
 * An Expr that shifts the match start by offsetStart and reduces the end by both offsets before
 * delegating.
 */
package io.dravoza.dna.core.utils

open class OffsettedExpr(predicate: String, token: Int, private val offsetStart: Int, private val offsetEnd: Int) : Expr(predicate, token) {
    override fun createMatch(str: String, start: Int, end: Int): Match? {
        return super.createMatch(str, start + offsetStart, end - offsetEnd - offsetStart)
    }
}

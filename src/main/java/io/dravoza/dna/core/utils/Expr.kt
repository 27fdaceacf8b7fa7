/*
 * Pairs a pattern with a token and yields a Match only when start indexes into the string and end
 * is at most its length.
 */
package io.dravoza.dna.core.utils

abstract class Expr(
    val predicate: String,
    val token: Int) {

    protected fun isValid(str: String, start: Int, end: Int) = start >= 0
            && str.length - 1 >= start
            && end <= str.length

    open fun createMatch(str: String, start: Int, end: Int): Match? {
        return if (isValid(str, start, end)) Match(start, end, token) else null
    }
}

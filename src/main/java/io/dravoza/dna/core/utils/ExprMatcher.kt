/*
 * Scans a string once, advancing each registered pattern's cursor at every character and recording
 * a Match whenever a pattern completes. Builder keeps one Expr per non-empty predicate, and a
 * later one replaces an earlier one. Cursor state lives in the Matcher objects and is not reset at
 * the start of eval.
 */
package io.dravoza.dna.core.utils

class ExprMatcher private constructor(exprs: HashMap<String, Expr>) {

    private val matchers: List<Matcher>
    val size: Int

    init {
        matchers = exprs.map { (_, v) -> Matcher(v) }
        size = matchers.size
    }

    class Builder {

        private val exprsMap = HashMap<String, Expr>()

        fun registerExpr(expr: Expr) = apply {
            if (expr.predicate.length > 0) {
                exprsMap[expr.predicate] = expr
            }
        }

        fun build() = ExprMatcher(exprsMap)

    }

    fun eval(str: String): List<Match> {
        val matches = mutableListOf<Match>()

        for (i in 0 until str.length) {
            val c = str[i]
            for (item in matchers) {
                val predicate = item.expr.predicate

                // With predicate a*c on abbc, a moves the cursor to 1, each b is counted at '*',
                // and c equals the character after '*', so the cursor jumps to 3 and Match(0, 4)
                // is created.
                if (predicate[item.indexLookup] == '*') {
                    ++item.matched

                    // A trailing '*' that reaches the end of the string emits its match here, and
                    // continue skips the completion check.
                    if (i == str.length - 1 && item.indexLookup == predicate.length - 1) {
                        item.expr.createMatch(str, i - (item.matched - 1), item.matched)?.let {
                            matches.add(it)
                        }
                        continue
                    } else {
                        if (item.indexLookup < predicate.length - 1 && c == predicate[item.indexLookup + 1]) {
                            item.indexLookup += 2
                        }
                    }
                } else if (c == predicate[item.indexLookup]) {
                    ++item.matched
                    ++item.indexLookup
                } else {
                    item.matched = 0
                    item.indexLookup = 0
                }

                if (item.indexLookup == predicate.length) {
                    // Start is i minus matched plus one, and the matched count goes in the end
                    // position.
                    item.expr.createMatch(str, i - (item.matched - 1), item.matched)?.let {
                        matches.add(it)
                    }

                    item.matched = 0
                    item.indexLookup = 0
                }
            }
        }

        return matches
    }
}

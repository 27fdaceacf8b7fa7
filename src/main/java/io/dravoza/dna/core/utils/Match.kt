package io.dravoza.dna.core.utils

/**
 * A matched run of text: its start index, its length and the token of the expression that matched.
 */
data class Match(val index: Int, val length: Int, val token: Int)

/*
 * Builds an endless sequence that yields the receiving value every time.
 */
package io.dravoza.dna.utils.stats

fun Long.toFixSequence(): Sequence<Long> {
    return generateSequence { this }
}

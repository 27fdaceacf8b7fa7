/*
 * Removes and returns the first or last element only when the list is non-empty and the predicate
 * accepts it. Otherwise it returns null.
 */
package io.dravoza.dna.core.utils

val <T> List<T>.indexOfLast get() = if (this.isEmpty()) -1 else this.size - 1

fun <T> MutableList<T>.removeFirstIf(block: (T) -> Boolean) = if (this.isNotEmpty() && block(this[0])) {
    this.removeAt(0)
} else {
    null
}

fun <T> MutableList<T>.removeLastIf(block: (T) -> Boolean) =
    if (this.isNotEmpty() && block(this[this.indexOfLast])) {
        this.removeAt(this.indexOfLast)
    } else {
        null
    }

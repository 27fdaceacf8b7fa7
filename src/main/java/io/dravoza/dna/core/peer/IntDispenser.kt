package io.dravoza.dna.core.peer

import java.util.concurrent.atomic.AtomicInteger

/**
 * Hands out increasing numbers, starting at first.
 */
internal class IntDispenser(first: Int) {
    private val nextValue = AtomicInteger(first)

    fun next(): Int = nextValue.getAndIncrement()
}

/*
 * Small helpers on atomic types. The counter helpers return the previous value. setIfBigger and
 * setIfSmaller atomically keep a running maximum or minimum and return the value held afterwards.
 */
package io.dravoza.dna.core.utils

import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

fun AtomicLong.getAndReset(): Long {
    return getAndSet(0)
}

fun AtomicLong.increment(): Long {
    return getAndIncrement()
}

/**
 * Returns the argument rather than re-reading it, so a concurrent write may already have replaced
 * the stored value.
 */
fun <T> AtomicReference<T>.setAndGet(value: T): T {
    set(value)
    return value
}

fun AtomicLong.setIfBigger(value: Long): Long {
    return updateAndGet { if (value > it) value else it }
}

fun AtomicLong.setIfSmaller(value: Long): Long {
    return updateAndGet {
        if (value < it) value else it
    }
}

fun AtomicLong.sum(value: Long) {
    updateAndGet { it + value }
}

fun AtomicInteger.getAndReset(): Int {
    return getAndSet(0)
}

fun AtomicInteger.increment(): Int {
    return getAndIncrement()
}

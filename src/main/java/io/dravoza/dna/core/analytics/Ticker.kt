/*
 * Paces a loop by a sequence of period lengths and keeps a running deadline, so time spent between
 * ticks is taken off the next wait instead of adding drift. Callers check hasNext before tick,
 * because tick pulls the next period from the iterator.
 */
package io.dravoza.dna.core.analytics

import io.dravoza.dna.core.utils.Clock
import io.dravoza.dna.core.utils.SystemClock
import kotlin.ranges.coerceAtLeast

class Ticker(
        delay: Sequence<Long>,
        private val clock: Clock = SystemClock,
        private val block: suspend (Long) -> Unit = { kotlinx.coroutines.delay(it) }
) {
    private val iterator = delay.iterator()
    private var deadline = clock.currentTimeMillis()

    fun hasNext() = iterator.hasNext()

    suspend fun tick() {
        val currentTime = clock.currentTimeMillis()
        val lateness = (currentTime - deadline).coerceAtLeast(0)
        val next = iterator.next()
        val effectiveDelay = (next - lateness).coerceAtLeast(0)

        // With deadline 0 and period 1000, a tick at 300 waits 700. A tick at 2500 waits 1000 -
        // 2500 % 1000 = 500, sets the deadline to 2000, and then moves it to 3000.
        val delay = when {
            // Overdue by a full period or more: realign on the period grid.
            effectiveDelay == 0L && next != 0L -> {
                (next - (currentTime-deadline)%next).also { deadline = currentTime +  it - next }
            }
            else -> {
                effectiveDelay
            }
        }
        block(delay)
        deadline += next
    }
}

/*
 * Estimates CPU usage from the load average that uptime prints, scaled to a percentage of the
 * available processors. start launches a polling coroutine that feeds each reading, or NaN on
 * failure, through a CpuGauge and publishes the result atomically through usage; close cancels it.
 */
package io.dravoza.dna.core.system

import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.utils.execute
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@DnaBean
internal class CpuUpTimeObserver(
    private val context: CoroutineContext,
    private val slidingWindowSize: Int,
    private val pollingDelay: Long,
    private val availableProcessors: Int = Runtime.getRuntime().availableProcessors()
) : CpuObserver {
    override val usage: Double
        get() = _usage.get()

    private val _usage = AtomicReference<Double>(0.0)
    private var cpuObserverJob: Job? = null

    override fun close() {
        cpuObserverJob?.cancel()
    }

    override fun start() {
        cpuObserverJob = observer()
    }

    override fun isDeviceCompatible(): Boolean {
        return try {
            !measureCpuUsage().isNaN()
        } catch (e: Exception) {
            false
        }
    }

    private fun observer() = GlobalScope.launch(context) {
        val cpuGauge = CpuGauge(slidingWindowSize)

        while (isActive) {
            val cpuUsage = try {
                measureCpuUsage()
            } catch (e: Exception) {
                coroutineContext[CoroutineExceptionHandler]?.handleException(coroutineContext, e)
                Double.NaN
            }

            _usage.set(cpuGauge.update(cpuUsage))
            delay(pollingDelay)
        }
    }

    /**
     * A load of 0.52 on 4 processors gives 0.52 * 100 / 4 = 13.0; NaN passes through unchanged.
     */
    private fun measureCpuUsage() = arrayOf("uptime").execute({ lines -> parseUpTimeOutput(lines) })
        .let { load -> if (load.isNaN()) Double.NaN else load * 100.0 / availableProcessors }

    internal fun parseUpTimeOutput(lines: Sequence<String>): Double {
        // Only the first output line is read, and empty output gives NaN.
        return lines.firstOrNull()
            ?.let { parseUpTimeLine(it) }
            ?: Double.NaN
    }

    /**
     * For a line ending "load average: 0.52, 0.58, 0.59", splitting on colons and commas and then
     * reversing puts the 15-, 5- and 1-minute loads first, so dropping two picks the 1-minute
     * value.
     */
    internal fun parseUpTimeLine(line: String): Double? {
        return line.split(':', ',')
            .reversed().asSequence().drop(2)
            .firstOrNull()?.toDoubleOrNull()
    }
}

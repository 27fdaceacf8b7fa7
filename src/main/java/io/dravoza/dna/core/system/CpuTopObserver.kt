/*
 * Measures this process's CPU percentage by running top in a shell and reading the row whose first
 * column is the process id. start launches a coroutine in the given context. Every pollingDelay
 * milliseconds it passes a reading through a CpuGauge sized by slidingWindowSize and stores the
 * result in an atomic reference that usage reads. close cancels that coroutine.
 */
package io.dravoza.dna.core.system

import android.os.Process
import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.utils.execute
import io.dravoza.dna.core.utils.setAndGet
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@DnaBean
internal class CpuTopObserver(
    private val context: CoroutineContext,
    private val slidingWindowSize: Int,
    private val pollingDelay: Long,
    processId: Int = Process.myPid()
) : CpuObserver {
    private var cpuObserverJob: Job? = null
    /**
     * The trailing space keeps pid 12 from matching a row for pid 123.
     */
    private val processLinePrefix = "$processId "
    private val splitRegex = " +".toRegex()

    override val usage: Double
        get() = _usage.get()

    private val _usage = AtomicReference<Double>(0.0)

    override fun close() {
        cpuObserverJob?.cancel()
    }

    override fun start() {
        cpuObserverJob = observer()
    }

    override fun isDeviceCompatible(): Boolean {
        return try {
            // Runs top once on the calling thread; a NaN result or a thrown exception means no
            // usable row was found.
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
                // A failed reading is still fed to the gauge as NaN, after the context's exception
                // handler, if there is one, receives the error.
                Double.NaN
            }
            _usage.setAndGet(cpuGauge.update(cpuUsage))

            delay(pollingDelay)
        }
    }

    private fun measureCpuUsage() =
        arrayOf("sh", "-c", "top -m 1000 -d 1 -n 2 -o PID,%CPU").execute({ lines -> parseTopOutput(lines) })

    internal fun parseTopOutput(lines: Sequence<String>): Double {
        return lines.map { it.trim() }
            .mapNotNull { line -> parseProcessLine(line) }
            .firstOrNull() ?: Double.NaN
    }

    /**
     * For pid 1234, the row "1234 12.5" splits into [1234, 12.5] and yields 12.5; a second column
     * that is not a number yields null.
     */
    internal fun parseProcessLine(line: String): Double? {
        return if (line.startsWith(processLinePrefix))
            line.split(splitRegex).asSequence().drop(1).firstOrNull()?.toDoubleOrNull()
        else null
    }
}

/*
 * Samples per-core CPU counters from /proc/stat on a coroutine and publishes a smoothed usage
 * figure. start launches a loop that first records a baseline of counters for each core. It then
 * repeatedly parses fresh counters, subtracts the stored baseline per core, turns each difference
 * into a used-of-total percentage and averages across cores. The baseline list is shared between
 * the loop and measureCpu and is overwritten in place on every sample. The average passes through
 * a sliding-window gauge into an atomic value that usage reads; close cancels the loop, which also
 * closes the file.
 */
package io.dravoza.dna.core.system

import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.utils.lineSequence
import io.dravoza.dna.core.utils.percentageOf
import io.dravoza.dna.core.utils.setAndGet
import java.io.RandomAccessFile
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Reports CPU usage for availableProcessors cores, reading at most that many lines after the first
 * line of /proc/stat.
 */
@DnaBean
internal class CpuProcStatObserver(
        private val context: CoroutineContext,
        private val slidingWindowSize: Int,
        private val pollingDelay: Long,
        private val availableProcessors: Int = Runtime.getRuntime().availableProcessors()
) : CpuObserver {
    private val splitRegex = Regex(" +")
    /**
     * Holds the latest gauge output and stays at 0.0 until the first sample is stored.
     */
    private val _usage = AtomicReference(0.0)
    private var cpuObserverJob: Job? = null

    override val usage: Double get() = _usage.get()

    /**
     * Any exception while opening or reading, such as a missing file, yields false, and so does an
     * empty file.
     */
    override fun isDeviceCompatible() = try {
        RandomAccessFile("/proc/stat", "r").use { file ->
            val line = file.readLine()
            line != null
        }
    } catch (t: Exception) {
        false
    }

    override fun start() {
        // close cancels whichever job this field holds.
        cpuObserverJob = observer()
    }

    override fun close() {
        cpuObserverJob?.cancel()
    }

    private fun observer() = GlobalScope.launch(context) {
        val slidingWindow = CpuGauge(slidingWindowSize)
        val file = RandomAccessFile("/proc/stat", "r")
        // Ties the file's lifetime to the job, so cancelling through close also releases the file.
        coroutineContext[Job]?.invokeOnCompletion { file.close() }
        // Baseline for the first diff: a core with no matching line starts from a default
        // CoreMetrics.
        val previousCoreMetrics = file.lineSequence()
                .drop(1)
                .take(availableProcessors)
                .filter {
                    it.startsWith("cpu")
                }.let { coreLines ->
                    (0 until availableProcessors)
                            .asSequence()
                            .map { coreIndex ->
                                coreLines.mapNotNull { line ->
                                    parseCoreLine(coreIndex, line)
                                }.firstOrNull() ?: CoreMetrics() //If empty return the default CoreMetrics
                            }
                }.toMutableList()


        while (isActive) {
            // A failed read is passed to the context's exception handler, if one is installed, and
            // recorded as NaN instead of ending the loop.
            val result = try {
                measureCpu(file.lineSequence(), previousCoreMetrics)
            } catch (e: Exception) {
                coroutineContext[CoroutineExceptionHandler]?.handleException(coroutineContext, e)
                Double.NaN
            }
            _usage.setAndGet(slidingWindow.update(result))
            // pollingDelay is in milliseconds, and cancellation takes effect at this suspension
            // point.
            delay(pollingDelay)
        }

    }

    /**
     * Returns the mean busy percentage across cores for one sample. A core missing from lines
     * reuses its previous metrics, so it is compared against its own baseline. MutableList.set
     * returns the element it replaced, so each subtraction uses the old baseline while the new
     * metrics are stored in the same step.
     */
    internal fun measureCpu(lines: Sequence<String>, previousCoreMetrics: MutableList<CoreMetrics>): Double {
        return lines
                .drop(1) //skip first aggregated line
                .take(availableProcessors)
                .filter {
                    it.startsWith("cpu")
                }.let { coreLines ->
                    (0 until availableProcessors)
                            .asSequence()
                            .map { coreIndex ->
                                coreLines.mapNotNull { line ->
                                    parseCoreLine(coreIndex, line)
                                }.firstOrNull() ?: previousCoreMetrics[coreIndex]
                            }
                            .mapIndexed { coreIndex, coreMetric ->
                                //compute the diff between the previous metrics and the new one
                                //then updates the previous coreMetrics
                                coreMetric - previousCoreMetrics.set(coreIndex, coreMetric)
                            }.map { metricFrameDiff ->
                                metricFrameDiff.used percentageOf metricFrameDiff.total
                            }.filter {
                                // NaN percentages are dropped so they don't skew the mean; if
                                // every core is dropped, average of the empty sequence returns
                                // NaN.
                                !it.isNaN()
                            }.average()
                }
    }

    internal fun parseCoreLine(index: Int, line: String): CoreMetrics? {
        // The check is a prefix test on the label that must start the line.
        if (!line.startsWith("cpu$index")) return null
        // Example: "cpu0 10 0 5 100" splits into the label and four numbers. Dropping the label
        // gives [10, 0, 5, 100], and the loop below pads this to ten entries with zeros. Any field
        // that is not a number becomes 0.
        val values = splitRegex.split(line)
                .asSequence()
                .drop(1)
                .map { content ->
                    content.toLongOrNull() ?: 0
                }.toMutableList()

        while (values.size < 10) {
            values.add(0)
        }

        // Fields beyond the tenth are ignored.
        return CoreMetrics(
                values[0],
                values[1],
                values[2],
                values[3],
                values[4],
                values[5],
                values[6],
                values[7],
                values[8],
                values[9]
        )
    }

    /**
     * Parses one CoreMetrics per core, using [block] for cores without a matching line.
     */
    internal fun parseProcStatContent(lines: Sequence<String>,
                                      block: (Int) -> CoreMetrics = { CoreMetrics() }) =
            lines
                    .drop(1)
                    .take(availableProcessors)
                    .filter { it.startsWith("cpu") }
                    .let { coreLines ->
                        (0 until availableProcessors)
                                .asSequence()
                                .map { index ->
                                    coreLines.mapNotNull { line ->
                                        parseCoreLine(index, line)
                                    }.firstOrNull() ?: block(index)
                                }
                    }
}

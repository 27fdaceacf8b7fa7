/*
 * Estimates bandwidth from completed transfers. Each onTransferEnd call adds a sample to a sliding
 * percentile, weighted by the square root of its byte count. Once cumulative time reaches 2000 ms
 * or cumulative bytes reach 512 KiB, the configured percentile is read and pushed to the listener.
 * The push runs on a coroutine under the supervisor job, so close() cancels notifications still
 * pending.
 */
package io.dravoza.dna.core.http.bandwidth

import io.dravoza.dna.core.BandwidthListener
import io.dravoza.dna.core.context.config.BITRATE_ESTIMATOR_PERCENTILE
import io.dravoza.dna.core.error.ErrorAggregator
import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.math.sqrt

/**
 * Used to estimate bandwidth.
 */
class BandwidthMeter(private val errorAggregator: ErrorAggregator,
                     private val bandwidthListener: BandwidthListener,
                     private val context: CoroutineContext,
                     var percentile: Float = BITRATE_ESTIMATOR_PERCENTILE.defaultValue as Float,
                     private val dispatcher: CoroutineDispatcher = Dispatchers.Default) : AutoCloseable {
    private val supervisor: Job = SupervisorJob()
    private val slidingPercentile = SlidingPercentile()

    /**
     * These totals are never reset, so after the threshold is first crossed every later timed
     * sample sends a notification.
     */
    private var totalBytesTransferred: Long = 0
    private var totalElapsedTimeMs: Long = 0

    companion object {
        private const val NO_ESTIMATE: Long = -1L
        private const val ELAPSED_MILLIS_FOR_ESTIMATE = 2000
        private const val BYTES_TRANSFERRED_FOR_ESTIMATE = 512 * 1024
    }

    private fun notifyBandwidthSample(estimatedBandwidth: Long) {
        GlobalScope.launch(context + supervisor + dispatcher) {
            bandwidthListener.onBandwidthChange(estimatedBandwidth)
        }
    }

    override fun close() {
        supervisor.cancel()
    }

    @Synchronized
    fun onTransferEnd(bytesTransferred: Long, elapsedMillis: Long) {
        try {
            totalBytesTransferred += bytesTransferred
            totalElapsedTimeMs += elapsedMillis
            // A zero-duration transfer still counts toward the totals but adds no sample, which
            // also avoids dividing by zero.
            if (elapsedMillis > 0) {
                // Example: 100,000 bytes in 400 ms gives 8000*100000/400 = 2,000,000 bits per
                // second, with weight sqrt(100000) truncated to 316; the division is integer, so
                // it truncates before the float conversion.
                val bitsPerSecond = (8000 * bytesTransferred / elapsedMillis).toFloat()
                val weight = sqrt(bytesTransferred.toDouble()).toInt()
                slidingPercentile.addSample(weight, bitsPerSecond)
                if (totalElapsedTimeMs >= ELAPSED_MILLIS_FOR_ESTIMATE || totalBytesTransferred >= BYTES_TRANSFERRED_FOR_ESTIMATE) {
                    val estimatedBandwidth = slidingPercentile.getPercentile(percentile)
                    Logger.debug("[BANDWIDTH] weight:$weight bitsPerSecond:${bitsPerSecond.toLong()} estimatedBandwidth:${estimatedBandwidth.toLong()}", LogScope.MISC)
                    // A NaN percentile is sent as NO_ESTIMATE, that is -1.
                    notifyBandwidthSample(if (estimatedBandwidth.isNaN()) NO_ESTIMATE else estimatedBandwidth.toLong())
                }
            }
        } catch (e: Exception) {
            // safety layer
            errorAggregator.error(e)
        }
    }
}

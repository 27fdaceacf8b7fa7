/*
 * Runs a background coroutine that sends traffic analytics repeatedly, paced by a Ticker built
 * from trafficSendingSequence. start launches the job and keeps it, and close cancels it.
 */
package io.dravoza.dna.core.analytics

import io.dravoza.dna.core.context.bean.AutoStartable
import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger
import io.dravoza.dna.core.utils.handleException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@DnaBean
class TrafficAnalyticsModule(
        private val context: CoroutineContext,
        private val trafficAnalytics: TrafficAnalytics,
        private val trafficSendingSequence: Sequence<Long>
) : AutoStartable, AutoCloseable {

    init {
        Logger.d(LogScope.ANALYTICS) { "TrafficAnalyticsModule started" }
    }

    /**
     * This is null until start runs, so calling close before start does nothing.
     */
    private var trafficAnalyticsJob: Job? = null

    override fun close() {
        trafficAnalyticsJob?.cancel()
    }


    override fun start() {
        trafficAnalyticsJob = GlobalScope.launch(context) {
            val trafficTimer = Ticker(trafficSendingSequence)

            loop@ while (true) {
                trafficTimer.tick()
                // A failed send is handled, and the loop goes on instead of ending the job.
                try {
                    trafficAnalytics.send()
                } catch (t: Exception) {
                    handleException(t)
                }
                // The loop stops once the job is cancelled or the Ticker has no values left, so a
                // finite sequence ends the sending.
                if (!isActive || !trafficTimer.hasNext())
                    break@loop
            }
        }
    }
}

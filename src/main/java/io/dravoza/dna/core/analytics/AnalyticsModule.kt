/*
 * Runs the analytics schedule in one coroutine launched on the injected context. It sends the
 * support analytics once, then repeats rounds of every periodic reporter paced by a Ticker built
 * from analyticsSendingSequence, and sends end-session analytics when the loop ends. Each send
 * failure goes to handleException, so one failing reporter does not stop the others. close()
 * cancels only the job stored by the latest start().
 */
package io.dravoza.dna.core.analytics

import io.dravoza.dna.core.context.bean.AutoStartable
import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.log.LogLevel
import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger
import io.dravoza.dna.core.utils.handleException
import kotlin.coroutines.CoroutineContext
import kotlin.sequences.Sequence
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@DnaBean
internal class AnalyticsModule(
    private val context: CoroutineContext,
    private val periodicAnalytics: List<PeriodicAnalytics>,
    private val supportAnalytics: SupportAnalytics,
    private val endSessionAnalytics: EndSessionAnalytics,
    private val analyticsSendingSequence: Sequence<Long>
) : AutoStartable, AutoCloseable {

    private var analyticsJob: Job? = null

    init {
        Logger.d(LogScope.ANALYTICS) {
            "AnalyticsModule start with ${periodicAnalytics.size} type of periodic analytics"
        }
    }

    override fun close() {
        analyticsJob?.cancel()
    }

    override fun start() {
        analyticsJob = GlobalScope.launch(context) {
            try {
                try {
                    supportAnalytics.send()
                } catch (e: Exception) {
                    handleException(e)
                }

                val ticker = Ticker(analyticsSendingSequence)
                // The body always runs once, and rounds stop when the job is cancelled or the
                // ticker has no further entries.
                do {
                    ticker.tick()
                    periodicAnalytics.forEach {
                        try {
                            it.send()
                        } catch (e: Exception) {
                            handleException(e)
                        }
                    }
                } while (isActive && ticker.hasNext())

            } finally {
                try {
                    endSessionAnalytics.send()
                } catch (e: Exception) {
                    handleException(e)
                }
            }
        }
    }

}

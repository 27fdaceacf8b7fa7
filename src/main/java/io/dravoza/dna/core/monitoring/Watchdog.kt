/*
 * Runs every watcher on a repeating coroutine and, once a round's worst threat level is CRITICAL
 * or a check throws, ends the loop and sets the state to DEFINITELY_DISABLED. start() launches
 * that loop and keeps its job so close() can cancel it. Each round also increments a per-level
 * counter in a shared JSONObject, which appendStatsAnalytics hands out and replaces, so each stats
 * payload carries only the counts since the previous report.
 */
package io.dravoza.dna.core.monitoring

import io.dravoza.dna.core.State
import io.dravoza.dna.core.analytics.AnalyticsReporter
import io.dravoza.dna.core.context.bean.AutoStartable
import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.context.state.StateManager
import io.dravoza.dna.core.utils.getOrInsertJSONObject
import io.dravoza.dna.core.utils.increment
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.json.JSONObject

@DnaBean
class Watchdog(private val stateManager: StateManager,
               private val watchers: List<Watcher>,
               private val context: CoroutineContext,
               private val refreshDelayInMs: Long,
               private val dispatcher: CoroutineContext = Dispatchers.Default): AutoCloseable, AutoStartable, AnalyticsReporter {
    private var watchdogJob: Job? = null

    private val threatLevelCountReference = AtomicReference(JSONObject())

    /**
     * getAndSet swaps in an empty object in one step, so each count is reported once and counting
     * restarts from zero.
     */
    override fun appendStatsAnalytics(statsPayload: JSONObject) {
        statsPayload
                .getOrInsertJSONObject("native", "watchdog")
                .put("threatLevels", threatLevelCountReference.getAndSet(JSONObject()))
    }

    @Synchronized
    override fun close() {
        // Does nothing when start() has not run, since the job is still null.
        watchdogJob?.cancel()
    }

    override fun start() {
        watchdogJob = watchdog()
    }

    // Returns false when the watchdog must stop: a CRITICAL threat level or a failed check.
    internal suspend fun watchAll(): Boolean {
        try {
            // Every watcher's watch() runs and the worst result decides; UNKNOWN ranks below the
            // known levels, and with no watchers the level is LOW.
            val aggregatedThreatLevel = (watchers.map { it.watch() }
                    .maxByOrNull { if (it == ThreatLevel.UNKNOWN) -1 else it.ordinal } ?: ThreatLevel.LOW).apply {
                mlogDebug { "Global ThreatLevel:$this" }
            }

            threatLevelCountReference.get().increment(aggregatedThreatLevel.prettyName)
            if (aggregatedThreatLevel != ThreatLevel.CRITICAL) {
                return true
            }
        } catch (e: Exception) {
            // The error goes to the coroutine's exception handler when one is present, then falls
            // through to return false and stop the loop.
            coroutineContext[CoroutineExceptionHandler]?.handleException(coroutineContext, e)
        }
        return false
    }

    /**
     * In the plus, the dispatcher argument replaces any dispatcher already in context.
     */
    internal fun watchdog() = GlobalScope.launch(context + dispatcher) {
        mlogDebug { "Watchdog started with ${watchers.size} watchers" }
        // The first check waits a full period: with refreshDelayInMs 5000 it runs after five
        // seconds.
        delay(refreshDelayInMs)
        while (isActive && watchAll()) {
            delay(refreshDelayInMs)
        }
        mlogDebug { "Shutdown Peer-Agent" }
        stateManager.updateState(State.DEFINITELY_DISABLED)
    }
}

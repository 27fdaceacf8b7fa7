/*
 * Periodically polls the throttling endpoints and forwards the config and stats responses to
 * UploadThrottlingHandler. start launches a coroutine in GlobalScope on the given context plus
 * dispatcher. The coroutine waits one poll interval before each poll and keeps looping while the
 * job is active and poll returns true. A poll fails when the poller returns null, when the CONFIG
 * or STATS entry is missing, or when any exception is thrown. Each failure increments a counter
 * that the stats report reads and resets. The companion builds a strategy from native
 * configuration and returns null when the settings are absent or invalid.
 */
package io.dravoza.dna.core.monitoring.upload

import io.dravoza.dna.core.analytics.AnalyticsReporter
import io.dravoza.dna.core.context.bean.AutoStartable
import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.context.loader.NativeConf
import io.dravoza.dna.core.log.LogLevel
import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger
import io.dravoza.dna.core.utils.increment
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.HttpUrl
import org.json.JSONObject

@DnaBean
internal class UploadThrottler(
        private val context: CoroutineContext,
        private val dispatcher: CoroutineContext = Dispatchers.Default,
        private val callFactory: Call.Factory,
        private val uploadThrottlingHandler: UploadThrottlingHandler,
        private val strat: UploadThrottlingStrategy
) : AutoCloseable, AutoStartable, AnalyticsReporter {

    companion object {

        @JvmStatic
        val STAT_FIELD_API_CALL_FAILED_COUNT = "routerApiCallFailedCount"

        @JvmStatic
        val THROTTLING_API_URLS = "THROTTLING_API_URLS"
        @JvmStatic
        val THROTTLING_API_POLL_INTERVAL = "THROTTLING_API_POLL_INTERVAL"
        @JvmStatic
        val THROTTLING_API_STOP_ON_FAILURE = "THROTTLING_API_STOP_ON_FAILURE"

        /**
         * Returns null when the URL array or the interval is missing, when there are fewer URLs
         * than UTUrlType values, or when any URL fails HttpUrl.parse. Extra URLs are kept as they
         * are.
         */
        fun extractUploadThrottlingStrategy(conf: NativeConf): UploadThrottlingStrategy? {
            val urls = conf.arrayStringConfigurations[THROTTLING_API_URLS]
            // The interval is clamped to at least 300, so a configured 100 becomes 300 and 1000
            // stays 1000. It is later passed to delay, which takes milliseconds.
            val interval = conf.numberConfigurations[THROTTLING_API_POLL_INTERVAL]?.toLong()?.coerceAtLeast(300)
            // A missing flag defaults to false, so polling continues after failures.
            val stopOnFailure = conf.booleanConfigurations[THROTTLING_API_STOP_ON_FAILURE] ?: false
            return if (urls == null || interval == null || urls.size < UTUrlType.values().size) {
                // bad, no or too few urls
                null
            } else {
                urls.forEach {
                    // Because forEach is inline, this return exits extractUploadThrottlingStrategy
                    // itself, not only the lambda.
                    if (HttpUrl.parse(it) == null) return null // bad urls
                }
                UploadThrottlingStrategy(urls.asList(), interval, stopOnFailure)
            }
        }
    }

    private var job: Job? = null
    private val poller: Poller = BouyguesPoller(callFactory, strat)
    /**
     * Written by the polling coroutine and read by the stats report, hence atomic.
     */
    private val pollFailedCount = AtomicInteger(0)

    override fun appendStatsAnalytics(statsPayload: JSONObject) {
        // getAndSet(0) reports the failures since the previous report and restarts the count, so
        // each failure is counted in exactly one payload.
        statsPayload.put(STAT_FIELD_API_CALL_FAILED_COUNT, pollFailedCount.getAndSet(0))
    }

    @Synchronized
    override fun close() {
        // Does nothing if start was never called, because job is still null.
        job?.cancel()
    }

    override fun start() {
        job = buildJob()
    }

    internal fun buildJob(): Job {
        return GlobalScope.launch(context + dispatcher) {
            Logger.log(LogLevel.DEBUG, LogScope.HTTP) { "[UPLOAD-TROT] UploadThrottler started" }
            // each poll is preceded by one poll interval
            do {
                // The delay comes before the poll, so with a 300 ms interval the first poll runs
                // about 300 ms after start.
                delay(strat.pollIntervalMs)
            } while (isActive && poll())
            Logger.log(LogLevel.DEBUG, LogScope.HTTP) { "[UPLOAD-TROT] Shutdown with Peer-Agent" }
        }
    }

    internal suspend fun poll(): Boolean {
        try {
            Logger.log(LogLevel.DEBUG, LogScope.HTTP) { "[UPLOAD-TROT] Starting poll" }

            // The !! turns a null result into an exception that is caught below and counted as a
            // failure.
            val results = poller.poll()!!
            Logger.log(LogLevel.DEBUG, LogScope.HTTP) { "[UPLOAD-TROT] Poll successful, forwarding to PA" }

            val configResponse = results[UTUrlType.CONFIG]!!
            val statsResponse = results[UTUrlType.STATS]!!

            uploadThrottlingHandler.pushThrottlingData(configResponse, statsResponse)

        } catch (ex: Exception) {
            pollFailedCount.increment()
            Logger.log(LogLevel.DEBUG, LogScope.HTTP) { "[UPLOAD-TROT] Polling failed with ${ex.message}" }
            // Returning false when stopOnFailure is set ends the loop in buildJob. A cancellation
            // raised inside poller.poll is also caught here; the loop then exits because isActive
            // is false.
            return !strat.stopOnFailure
        }
        return true
    }

}

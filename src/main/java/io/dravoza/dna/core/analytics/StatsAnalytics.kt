/*
 * Builds the JSON body for periodic requests to the stats endpoint under the root path. The
 * handler supplies the base object, and each reporter then appends its fields to that same object
 * in place.
 */
package io.dravoza.dna.core.analytics

import io.dravoza.dna.core.media.LatencyReporter
import io.dravoza.dna.core.stream.ManifestInfoProvider
import io.dravoza.dna.core.utils.handleException
import okhttp3.Call
import org.json.JSONObject
import kotlin.coroutines.CoroutineContext

internal class StatsAnalytics(
        private val analyticsHandler: AnalyticsHandler,
        private val analyticsReporters: List<AnalyticsReporter>,
        private val manifestInfoProvider: ManifestInfoProvider,
        context: CoroutineContext,
        callFactory: Call.Factory,
        retryDelaySequence: Sequence<Long>,
        interval: Int,
        rootPath: String,
        authHeader: Pair<String, String>
) : PeriodicAnalytics(
        interval,
        context,
        callFactory,
        retryDelaySequence,
        "$rootPath/stats",
        authHeader
) {
    override suspend fun buildRequestBody(): JSONObject {
        // Latency is refreshed first, and only for live streams, so the values that reporters
        // append below come from a fresh measurement.
        if (manifestInfoProvider.isLive) analyticsReporters.filterIsInstance<LatencyReporter>().forEach { it.updateLatency() }
        val analytics = analyticsHandler.getStatsAnalytics()
        analyticsReporters.forEach {
            // Each reporter is guarded on its own, so one that throws loses only its own fields
            // while the rest still append.
            try {
                it.appendStatsAnalytics(analytics)
            } catch (e: Exception) {
                handleException(e)
            }
        }
        return analytics
    }
}

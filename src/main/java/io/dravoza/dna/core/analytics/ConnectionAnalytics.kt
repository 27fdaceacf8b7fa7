/*
 * Builds the body of the periodic report on rootPath/stats/connections. It starts from the
 * handler's connection analytics object, and each reporter then appends its own fields to it in
 * list order.
 */
package io.dravoza.dna.core.analytics

import io.dravoza.dna.core.utils.handleException

import kotlin.coroutines.CoroutineContext

import okhttp3.Call

import org.json.JSONObject

class ConnectionAnalytics(
    private val analyticsHandler: AnalyticsHandler,
    private val analyticsReporters: List<AnalyticsReporter>,
    context: CoroutineContext,
    callFactory: Call.Factory,
    retryDelaySequence: Sequence<Long>,
    interval: Int,
    rootPath: String,
    authHeader: Pair<String, String>
) : PeriodicAnalytics(interval, context, callFactory, retryDelaySequence, "$rootPath/stats/connections", authHeader) {
    override suspend fun buildRequestBody(): JSONObject {
        return analyticsHandler.getConnectionAnalytics()
            .apply {
                analyticsReporters.forEach {
                    // A failing reporter is passed to handleException and skipped, so the
                    // remaining reporters still append and the body is still returned.
                    try {
                        it.appendConnectionAnalytics(this)
                    } catch (e: Exception) {
                        handleException(e)
                    }
                }
            }
    }
}

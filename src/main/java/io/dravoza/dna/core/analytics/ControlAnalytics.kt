/*
 * Builds the body of the periodic report on rootPath/stats/control. It starts from the handler's
 * control analytics object, and each reporter then appends its own fields to it in list order.
 */
package io.dravoza.dna.core.analytics

import io.dravoza.dna.core.utils.handleException

import kotlin.coroutines.CoroutineContext

import okhttp3.Call

import org.json.JSONObject

class ControlAnalytics(
    private val analyticsHandler: AnalyticsHandler,
    private val analyticsReporters: List<AnalyticsReporter>,
    context: CoroutineContext,
    callFactory: Call.Factory,
    retryDelaySequence: Sequence<Long>,
    interval: Int,
    rootPath: String,
    authHeader: Pair<String, String>
) : PeriodicAnalytics(interval, context, callFactory, retryDelaySequence, "$rootPath/stats/control", authHeader) {
    override suspend fun buildRequestBody(): JSONObject {
        return analyticsHandler.getControlAnalytics()
            .apply {
                analyticsReporters.forEach { reporter ->
                    try {
                        reporter.appendControlAnalytics(this)
                    } catch (e: Exception) {
                        handleException(e)
                    }
                }
            }
    }
}

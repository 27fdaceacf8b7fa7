/*
 * Builds the JSON body for traffic analytics, sent to rootPath plus "/traffic-v2". The handler
 * supplies the base object, and each reporter then adds to that same object in list order.
 */
package io.dravoza.dna.core.analytics

import io.dravoza.dna.core.utils.handleException
import kotlin.coroutines.CoroutineContext
import okhttp3.Call
import org.json.JSONObject

class TrafficAnalytics(
        private val analyticsHandler: AnalyticsHandler,
        private val analyticsReporters: List<AnalyticsReporter>,
        context: CoroutineContext,
        callFactory: Call.Factory,
        retryDelaySequence: Sequence<Long>,
        rootPath: String,
        authHeader: Pair<String, String>
) : Analytics(context, callFactory, retryDelaySequence, rootPath + "/traffic-v2", authHeader) {


    override suspend fun buildRequestBody(): JSONObject {
        return analyticsHandler.getTrafficAnalytics().apply {
            analyticsReporters.forEach {
                // A reporter that throws is passed to handleException and skipped, so later
                // reporters still append and the body is still returned.
                try {
                    it.appendTrafficAnalytics(this)
                } catch (t: Exception) {
                    handleException(t)
                }
            }
        }
    }
}

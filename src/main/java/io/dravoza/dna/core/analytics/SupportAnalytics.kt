/*
 * Builds the request body for the support endpoint under the root path by letting each reporter
 * add fields to one shared JSON object that starts empty.
 */
package io.dravoza.dna.core.analytics

import io.dravoza.dna.core.utils.handleException
import okhttp3.Call
import org.json.JSONObject
import kotlin.coroutines.CoroutineContext

internal class SupportAnalytics(
        private val analyticsReporters: List<AnalyticsReporter>,
        context: CoroutineContext,
        callFactory: Call.Factory,
        retryDelaySequence: Sequence<Long>,
        rootPath: String,
        authHeader: Pair<String, String>
) : Analytics(
        context,
        callFactory,
        retryDelaySequence,
        "$rootPath/support",
        authHeader
) {
    override suspend fun buildRequestBody(): JSONObject {
        val analytics = JSONObject()
        analyticsReporters.forEach {
            // A reporter that throws is handled and skipped, leaving the other reporters' fields
            // intact. With no reporters, the body stays an empty object.
            try {
                it.appendSupportAnalytics(analytics)
            } catch (e: Exception) {
                handleException(e)
            }
        }
        return analytics
    }

}

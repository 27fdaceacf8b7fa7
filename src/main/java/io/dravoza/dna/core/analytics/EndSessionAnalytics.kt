/*
 * Builds a one-off stats body for rootPath/stats from a fresh empty object filled only by the
 * reporters. It passes an empty retry-delay sequence to the base class.
 */
package io.dravoza.dna.core.analytics

import io.dravoza.dna.core.utils.handleException

import kotlin.coroutines.CoroutineContext

import okhttp3.Call

import org.json.JSONObject

class EndSessionAnalytics(
    private val analyticsReporters: List<AnalyticsReporter>,
    context: CoroutineContext,
    callFactory: Call.Factory,
    rootPath: String,
    authHeader: Pair<String, String>
) : Analytics(context, callFactory, emptySequence(), "$rootPath/stats", authHeader) {
    override suspend fun buildRequestBody(): JSONObject {
        return JSONObject().apply {
            analyticsReporters.forEach {
                try {
                    // A failure from one reporter is handled and skipped, so the rest still
                    // contribute.
                    it.appendStatsAnalytics(this)
                } catch (e: Exception) {
                    handleException(e)
                }
            }
        }
    }

    override fun close() {}
}

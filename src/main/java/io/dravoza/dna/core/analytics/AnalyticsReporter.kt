/*
 * Declares optional hooks through which a reporter writes its own fields into each kind of
 * analytics payload. Every hook defaults to doing nothing, so an implementation overrides only the
 * payloads it adds to.
 */
package io.dravoza.dna.core.analytics

import org.json.JSONException
import org.json.JSONObject

interface AnalyticsReporter {
    @Throws(JSONException::class)
    fun appendTrafficAnalytics(trafficPayload: JSONObject) {}
    @Throws(JSONException::class)
    fun appendStatsAnalytics(statsPayload: JSONObject) {}
    @Throws(JSONException::class)
    fun appendSupportAnalytics(supportPayload: JSONObject) {}
    @Throws(JSONException::class)
    fun appendConnectionAnalytics(connectionPayload: JSONObject) {}
    @Throws(JSONException::class)
    fun appendControlAnalytics(controlPayload: JSONObject) {}
}

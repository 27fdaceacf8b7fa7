/*
 * Adds session-wide fields to the JSON payloads of five analytics kinds: control, stats,
 * connection, support and traffic. Each payload first gets the shared customer, content, platform
 * and peer fields from enrichSessionInformation and is then extended in place. Control, stats and
 * traffic read their timespan from timespanKeeper and then reset it for that type, so each report
 * covers the time since the previous one of the same kind. Stats also records a shutdown cause
 * taken from stateManager, and support adds grouped sections through insert, using the backend,
 * media, native, properties and srElements keys.
 */
package io.dravoza.dna.core.analytics

import io.dravoza.dna.core.State
import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.context.config.Infrastructure
import io.dravoza.dna.core.context.config.SessionInformation
import io.dravoza.dna.core.context.loader.CustomerProperties
import io.dravoza.dna.core.context.state.StateManager
import io.dravoza.dna.core.stream.generateDefaultContentId
import io.dravoza.dna.core.utils.insert
import org.json.JSONObject
import java.util.Locale

@DnaBean
internal class SessionInformationAnalyticsReporter(
    private val stateManager: StateManager,
    private val sessionInformation: SessionInformation,
    private val infrastructure: Infrastructure,
    private val customerProperties: CustomerProperties,
    private val isStatsSender: Boolean,
    private val isControlSender: Boolean,
    private val stunServers: Array<String>,
    private val timespanKeeper: TimespanKeeper,
    private val dravozaKey: String = sessionInformation.dravozaKey
) : AnalyticsReporter {

    companion object {
        private const val BACKEND = "backend"
        private const val MEDIA = "media"
        private const val NATIVE = "native"
        private const val PROPERTIES = "properties"
        private const val OTT_CLIENT_VERSION = "3.21.0"
        private const val SR_ELEMENTS = "srElements"
    }

    // Passes the shutdown cause and whether this is the last payload for the current state
    private inline fun currentState(block: (String, Boolean) -> Unit) {
        // Three terminal states each get their own cause, with the last-payload flag set to true;
        // any other state reports "running" with false.
        when (stateManager.getCurrentState()) {
            State.DEFINITELY_DISABLED -> block("watchdog", true)
            State.LOADING_FAILED -> block("loadingFailed", true)
            State.TERMINATED -> block("user", true)
            else -> block("running", false)
        }
    }

    /**
     * Returns the receiver because JSONObject.put returns this, which lets callers keep chaining.
     * The same peerId is written under both "token" and "peerId".
     */
    private fun JSONObject.enrichSessionInformation(): JSONObject {
        return put("customer", dravozaKey)
            .put("content", sessionInformation.media.contentId)
            .put("platform", "android")
            .put("token", sessionInformation.peerInfos.peerId)
            .put("peerId", sessionInformation.peerInfos.peerId)
    }

    /**
     * Joins the elements with commas, so ["a","b","c"] becomes "a,b,c". An empty array throws
     * instead of yielding an empty string.
     */
    private fun Array<String>.flattenStringArray(): String {
        if (size == 0) {
            throw UnsupportedOperationException("Empty array can't be reduced.")
        }

        var s = this[0]
        // The first element seeds s, so there is no leading comma. For a single-element array the
        // range 1..0 is empty and that element is returned as is.
        for (x in 1..lastIndex) {
            s += "," + this[x]
        }

        return s
    }

    /**
     * The timespan is put before the reset below, so it reports the interval accumulated since the
     * last CONTROL reset.
     */
    override fun appendControlAnalytics(controlPayload: JSONObject) {
        controlPayload.enrichSessionInformation()
            .put("integrationTag", "s3.21.0-p3.28.0")
            .put("peerAgentVersion", "5.27.0")
            .put("timespan", timespanKeeper.timespan(AnalyticsType.CONTROL))
            .put("rampUpActivated", true)
            .put("confLabel", sessionInformation.peerAgentConfLabel)
            .put("sdkConfLabel", sessionInformation.sdkConfLabel)
            .run {
                // Resetting after the put starts a new interval for the next control payload. The
                // Unit result of run is discarded.
                timespanKeeper.reset(AnalyticsType.CONTROL)
            }
    }

    override fun appendStatsAnalytics(statsPayload: JSONObject) {
        statsPayload.enrichSessionInformation()
            .put("peerAgentVersion", "5.27.0")
            .put("timespan", timespanKeeper.timespan(AnalyticsType.STATS))
            .put("rampUpActivated", true)
            .put("sessionDuration", timespanKeeper.sessionDuration())
            .put("confLabel", sessionInformation.peerAgentConfLabel)
            .put("sdkConfLabel", sessionInformation.sdkConfLabel)
            .put("integrationTag", "s3.21.0-p3.28.0")
            .run {
                // currentState is inline, so the lambda's put calls act directly on this stats
                // payload.
                currentState { value, isLastPayload ->
                    put("shutdownCause", value).put("isLastPayload", isLastPayload)
                }
            }
            .run {
                // This runs after the timespan and shutdown fields are written, and it starts the
                // next STATS interval.
                timespanKeeper.reset(AnalyticsType.STATS)
            }
    }

    /**
     * No timespan is added here, so the connection payload does not touch timespanKeeper.
     */
    override fun appendConnectionAnalytics(connectionPayload: JSONObject) {
        connectionPayload.enrichSessionInformation()
            .put("confLabel", sessionInformation.peerAgentConfLabel)
    }

    override fun appendSupportAnalytics(supportPayload: JSONObject) {
        supportPayload.enrichSessionInformation()
        supportPayload.put("peerAgentCounter", 1)
        supportPayload.put("controlSender", isControlSender)
        supportPayload.put("statsSender", isStatsSender)
        supportPayload.put("defaultContentId", generateDefaultContentId(sessionInformation.media.originalUrl, null))
        supportPayload.insert(arrayOf(BACKEND)) {
            // Host and port are joined with a colon, so host h and port 443 give "h:443".
            put("backendHost", "${infrastructure.backendUrl.host()}:${infrastructure.backendUrl.port()}")
                .put("signalingUrl", infrastructure.signalingPath)
                .put("trackerUrl", infrastructure.trackerPath)
        }
        supportPayload.insert(arrayOf(MEDIA)) {
            put("contentUrl", sessionInformation.media.originalUrl.toString())
            put("latency", sessionInformation.media.latency)
            // The enum constant name is lowercased, so a format named HLS is reported as "hls".
            put("videoFormat", sessionInformation.media.format.name.lowercase(Locale.getDefault()))
        }
        supportPayload.insert(arrayOf(NATIVE)) {
            put("qosModuleType", sessionInformation.qosType)
            put("sdkVersion", OTT_CLIENT_VERSION)
        }
        supportPayload.insert(arrayOf(PROPERTIES)) {
            // Nullable property values fall back to "" here, to false for ssaiEnabled and to 0.0
            // for superSeederRatio.
            put("requestedProperty", sessionInformation.property ?: "")
            put("usedProperty", customerProperties.name ?: "")
            put("cellularOtherDownload", customerProperties.cellularOtherDownload)
            put("cellularOtherUpload", customerProperties.cellularOtherUpload)
            put("wifiEthernetDownload", customerProperties.wifiEthernetDownload)
            put("wifiEthernetUpload", customerProperties.wifiEthernetUpload)
            put("ssaiEnabled", customerProperties.ssaiEnabled ?: false)
            put("ssaiVariant", customerProperties.ssaiVariant)
            put("superSeederRatio", customerProperties.superSeederRatio ?: 0.0)
            put(
                "activationRatio",
                customerProperties.activationRatio
            )
            // The label in ssaiOptions takes precedence, then ssaiProvider, then "". org.json's
            // getString throws if ssaiOptions exists but has no "label" key.
            put("ssaiProvider", customerProperties.ssaiOptions?.getString("label") ?: customerProperties.ssaiProvider ?: "")
        }
        supportPayload.insert(arrayOf(SR_ELEMENTS)) {
            put("confLabel", sessionInformation.peerAgentConfLabel)
            put("sdkConfLabel", sessionInformation.sdkConfLabel)
            put("integrationTag", "s3.21.0-p3.28.0")
            put("peerAgentVersion", "5.27.0")
            put("localNetworkOnly", false)
            // An empty stunServers array makes flattenStringArray throw, which aborts building the
            // whole support payload.
            put("stunUrls", stunServers.flattenStringArray())
        }
    }

    /**
     * peerAgentVersion is nested through insert under the "dna" key, and the TRAFFIC timespan is
     * reset only after it has been written.
     */
    override fun appendTrafficAnalytics(trafficPayload: JSONObject) {
        trafficPayload.enrichSessionInformation()
            .put("timespan", timespanKeeper.timespan(AnalyticsType.TRAFFIC))
            .insert(arrayOf("dna")) {
                put("peerAgentVersion", "5.27.0")
            }
            .run {
                timespanKeeper.reset(AnalyticsType.TRAFFIC)
            }
    }
}

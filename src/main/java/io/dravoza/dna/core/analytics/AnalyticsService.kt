package io.dravoza.dna.core.analytics

import android.webkit.ValueCallback
import io.dravoza.dna.core.InformationCallback
import io.dravoza.dna.core.context.state.StateManager
import io.dravoza.dna.core.utils.setIfBigger
import io.dravoza.dna.core.utils.toJsonObject
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.SupervisorJob

internal class AnalyticsService(
    private val stateManager: StateManager,
    private val cdnAnalyticsReporter: CdnAnalyticsReporter,
    private val analyticsHandler: AnalyticsHandler): AutoCloseable {

    private val supervisor = SupervisorJob()

    /**
     * Highest values seen so far, so the totals passed to callers do not go down between calls.
     */
    private val latestCdn = AtomicLong(0)
    private val latestDna = AtomicLong(0)
    private val latestUpload = AtomicLong(0)

    override fun close() {
        supervisor.cancel()
    }

    fun getPublicAnalytics(informationCallback: InformationCallback) {
        analyticsHandler.getPublicAnalytics(object : ValueCallback<String> {
            override fun onReceiveValue(value: String) {
                val analyticsJson = value.toJsonObject()
                // optLong reads a missing key as 0.
                val cdn = latestCdn.setIfBigger(analyticsJson.optLong("cdn"))
                val p2p = latestDna.setIfBigger(analyticsJson.optLong("p2p"))
                val upload = latestUpload.setIfBigger(analyticsJson.optLong("upload"))
                val peers = analyticsJson.optInt("peers", 0)

                // The reported CDN figure is the handler's cdn value plus
                // cdnAnalyticsReporter.totalCdn. Peers defaults to 0 when absent.
                informationCallback.onInformation(stateManager.getCurrentState(), cdn + cdnAnalyticsReporter.getTotalCdn(), p2p, upload, peers)
            }
        })
    }

}

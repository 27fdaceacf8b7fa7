/*
 * Feeds CDN byte counters into outgoing stats and traffic payloads. Each per-report counter is
 * read and reset to zero atomically, so every amount is reported once. getTotalCdn reads the
 * running totals without resetting them.
 */
package io.dravoza.dna.core.analytics

import io.dravoza.dna.core.context.state.StateManager
import io.dravoza.dna.core.utils.getOrInsertJSONObject
import io.dravoza.dna.core.utils.insert

import java.util.concurrent.atomic.AtomicLong

import org.json.JSONObject

class CdnAnalyticsReporter(private val stateManager: StateManager) : AnalyticsReporter {
    private val trafficCdnConsumed = AtomicLong(0)
    private val forwardedCdnConsumed = AtomicLong(0)
    private val preloadCdnConsumed = AtomicLong(0)
    private val totalForwarderCdn = AtomicLong(0)
    private val totalPreloadCdn = AtomicLong(0)

    override fun appendStatsAnalytics(statsPayload: JSONObject) {
        statsPayload
            .getOrInsertJSONObject("transfers")
            .apply {
                // Adds to any cdnConsumed value already in the transfers object instead of
                // overwriting it.
                optLong("cdnConsumed", 0).let { forwarderCdn ->
                    put("cdnConsumedPreload", preloadCdnConsumed.getAndSet(0))
                        .put("cdnConsumed", forwarderCdn + forwardedCdnConsumed.getAndSet(0))
                }
            }
    }

    override fun appendTrafficAnalytics(trafficPayload: JSONObject) {
        trafficPayload.insert("dna") {
            // The drained amount is added to any existing cdn value inside the dna object.
            trafficCdnConsumed.getAndSet(0).let { dnaCdn ->
                put("cdn", optLong("cdn", 0) + dnaCdn)
            }
        }
    }

    fun getTotalCdn(): Long {
        return totalForwarderCdn.get() + totalPreloadCdn.get()
    }
}

/*
 * Adds CPU figures to analytics payloads: usage and measurement type come from the optional
 * observer, and core count and architecture come from the Cpu source.
 */
package io.dravoza.dna.core.system

import io.dravoza.dna.core.analytics.AnalyticsReporter
import io.dravoza.dna.core.utils.insert
import org.json.JSONObject

internal class CpuService constructor(
        private val cpuObserver: CpuObserver?,
        private val cpu: Cpu = RuntimeCpu()) : AnalyticsReporter {

    /**
     * Chosen by the observer's concrete type; it is fixed after the first read because the
     * observer never changes.
     */
    val measurementType: String by lazy {
        when(cpuObserver) {
            null                  -> "none"
            is CpuTopObserver     -> "top"
            is CpuUpTimeObserver  -> "upTime"
            is CpuProcStatObserver -> "procStat"
            else                  -> "unknown"
        }
    }

    val usage: Double
        get() = cpuObserver?.usage ?: Double.NaN

    val coreCount: Int by lazy {
        cpu.coreCount
    }

    val architectureType: String
        get() = cpu.architectureType

    override fun appendStatsAnalytics(statsPayload: JSONObject) {
        statsPayload.insert("native", "system", "cpu") {
            put("measurementType", measurementType)
            // Usage is left out when it is NaN, as happens with no observer, and is otherwise
            // truncated, e.g. 37.9 gives 37.
            with (usage) { if(!isNaN()) put("usage", toInt()) }
        }
    }

    override fun appendSupportAnalytics(supportPayload: JSONObject) {
        supportPayload.insert("native", "device") {
            put("architecture", architectureType)
            put("coreCount",    coreCount)
        }
    }
}

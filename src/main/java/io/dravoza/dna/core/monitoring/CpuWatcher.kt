/*
 * Classifies cpuService.usage against two thresholds into a ThreatLevel and keeps the latest level
 * in an AtomicReference, which appendStatsAnalytics reads. watch asks adaptiveResourceHandler to
 * report peerPoolHigh on each HIGH reading before storing the new level.
 */
package io.dravoza.dna.core.monitoring

import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger
import io.dravoza.dna.core.system.CpuService
import io.dravoza.dna.core.utils.getOrInsertJSONObject
import io.dravoza.dna.core.utils.setAndGet

import java.util.concurrent.atomic.AtomicReference

import org.json.JSONObject

@DnaBean
internal class CpuWatcher(private val cpuService: CpuService,
                 private val adaptiveResourceHandler: AdaptiveResourceHandler,
                 private val actionThreshold: Double,
                 private val killThreshold: Double) : Watcher {

    private var currentThreatLevel = AtomicReference<ThreatLevel>(ThreatLevel.LOW)

    init {
        Logger.d(LogScope.WATCHDOG) { "CpuWatcher(${cpuService.measurementType}) started" }
    }

    override fun appendStatsAnalytics(statsPayload: JSONObject) {
        statsPayload.getOrInsertJSONObject("native", "watchdog", "cpuWatcher")
            .put("threatLevel", currentThreatLevel.get())
    }

    internal fun determineThreatLevelFromCpuState(): ThreatLevel {

        val cpuUsage = cpuService.usage

        val threatLevel = when {
            // NaN fails every range test, so it is checked first and reported as UNKNOWN instead
            // of falling through to CRITICAL.
            cpuUsage.isNaN() -> ThreatLevel.UNKNOWN
            cpuUsage in Double.NEGATIVE_INFINITY..actionThreshold -> ThreatLevel.LOW
            // The ranges share actionThreshold, which counts as LOW because that branch comes
            // first; with thresholds 70 and 90, usage 80 is HIGH and 95 is CRITICAL.
            cpuUsage in actionThreshold..killThreshold -> ThreatLevel.HIGH
            else -> ThreatLevel.CRITICAL
        }

        Logger.d(LogScope.WATCHDOG) { "Cpu -> usage:$cpuUsage threatLevel:$threatLevel" }

        return threatLevel
    }

    override fun watch(): ThreatLevel {
        val determinedThreatLevel = determineThreatLevelFromCpuState()

        // Nothing is remembered between calls, so peerPoolHigh is sent again on every consecutive
        // HIGH watch.
        if(determinedThreatLevel == ThreatLevel.HIGH) {
            adaptiveResourceHandler.peerPoolHigh()
        }

        return currentThreatLevel.setAndGet(determinedThreatLevel)
    }
}

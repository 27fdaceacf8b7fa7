/*
 * Maps battery readings from batteryService to a ThreatLevel and suspends or resumes P2P through
 * adaptiveResourceHandler when that level moves between LOW and HIGH. watch calls
 * determineThreatLevelFromBatteryState and stores the result in currentThreatLevel, which
 * appendStatsAnalytics later writes into the stats payload. It then compares the level with
 * peerPoolActive to decide whether a call is needed.
 */
package io.dravoza.dna.core.monitoring

import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger
import io.dravoza.dna.core.system.BatteryService
import io.dravoza.dna.core.utils.getOrInsertJSONObject

import org.json.JSONObject

@DnaBean
internal class BatteryWatcher(private val batteryService: BatteryService,
                     private val adaptiveResourceHandler: AdaptiveResourceHandler,
                     private val actionThreshold: Int,
                     private val killThreshold: Int,
                     private val ignorePlugged: Boolean,
                     private val killInPowerSaveMode: Boolean,
                     private val killInLowBattery: Boolean,
                     private var peerPoolActive: Boolean = true) : Watcher {

    private var currentThreatLevel: ThreatLevel = ThreatLevel.LOW

    init {
        Logger.d(LogScope.WATCHDOG) { "BatterWatcher started" }
    }

    override fun appendStatsAnalytics(statsPayload: JSONObject) {
        statsPayload.getOrInsertJSONObject("native", "watchdog", "batteryWatcher")
            .put("threatLevel", currentThreatLevel)
    }

    internal fun determineThreatLevelFromBatteryState(): ThreatLevel {

        val isPlugged = batteryService.isPlugged
        val isPowerSaveModeOn = batteryService.isPowerSaveModeOn
        val isLowBattery = batteryService.isLowBattery
        val batteryLevel = batteryService.batteryLevel

        val threatLevel =
            when {
                // Branches are tried in order, so being plugged in wins over the power-save and
                // low-battery flags unless ignorePlugged is set.
                isPlugged && !ignorePlugged -> ThreatLevel.LOW
                isPowerSaveModeOn && killInPowerSaveMode -> ThreatLevel.CRITICAL
                isLowBattery && killInLowBattery -> ThreatLevel.CRITICAL
                // The two ranges meet at actionThreshold, and the first match wins: with
                // actionThreshold 20 and killThreshold 10, level 20 gives LOW, 15 and 10 give
                // HIGH, and 9 falls through to CRITICAL.
                batteryLevel in actionThreshold..Int.MAX_VALUE -> ThreatLevel.LOW
                batteryLevel in killThreshold..actionThreshold -> ThreatLevel.HIGH
                else -> ThreatLevel.CRITICAL
            }

        Logger.d(LogScope.WATCHDOG) {
            "Battery -> batteryLevel:$batteryLevel isPlugged:$isPlugged isPowerSaveModeOn:$isPowerSaveModeOn isLowBattery:$isLowBattery threatLevel:$threatLevel"
        }

        return threatLevel
    }

    override fun watch(): ThreatLevel {

        val determinedThreatLevel = determineThreatLevelFromBatteryState()

        currentThreatLevel = determinedThreatLevel

        // Track the P2P state so that a suspension is lifted once the battery recovers
        when {
            // CRITICAL changes neither branch, and a repeated HIGH does nothing while
            // peerPoolActive is false, so each suspension is sent once until a LOW reading sends
            // activeP2P.
            peerPoolActive && determinedThreatLevel == ThreatLevel.HIGH -> {
                adaptiveResourceHandler.suspendP2P()
                peerPoolActive = false
            }
            !peerPoolActive && determinedThreatLevel == ThreatLevel.LOW -> {
                adaptiveResourceHandler.activeP2P()
                peerPoolActive = true
            }
        }

        return currentThreatLevel
    }
}

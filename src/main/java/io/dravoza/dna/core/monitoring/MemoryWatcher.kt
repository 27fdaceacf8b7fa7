/*
 * Turns free memory from memoryService into a ThreatLevel, reports p2pCacheHigh on each HIGH
 * result, and gathers max, min and average free memory for the stats payload. watch computes the
 * new level before storing it, so determineThreatLevelFromMemoryState reads currentThreatLevel as
 * the previous watch's result. appendStatsAnalytics reads and resets the max and min, so each
 * report covers only the samples taken since the previous report.
 */
package io.dravoza.dna.core.monitoring

import io.dravoza.dna.core.analytics.AtomicStaircaseLong
import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger
import io.dravoza.dna.core.system.GarbageCollectorObserver
import io.dravoza.dna.core.system.MemoryService
import io.dravoza.dna.core.utils.getOrInsertJSONObject
import io.dravoza.dna.core.utils.percentageOf
import io.dravoza.dna.core.utils.setAndGet
import io.dravoza.dna.core.utils.setIfBigger
import io.dravoza.dna.core.utils.setIfSmaller

import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

import org.json.JSONObject

@DnaBean
internal class MemoryWatcher(private val memoryService: MemoryService,
                    private val adaptiveResourceHandler: AdaptiveResourceHandler,
                    private val actionThreshold: Double,
                    private val killThreshold: Double,
                    private val garbageCollectorObserver: GarbageCollectorObserver? = null) : Watcher {

    private var currentThreatLevel = AtomicReference<ThreatLevel>(ThreatLevel.LOW)
    /**
     * These start at opposite extremes and are set back to them after each report; a report with
     * no sample in between emits these starting values.
     */
    private val maxUsableMemory = AtomicLong(Long.MIN_VALUE)
    private val minUsableMemory = AtomicLong(Long.MAX_VALUE)
    private val averageUsableMemory = AtomicStaircaseLong(0L)

    init {
        Logger.d(LogScope.WATCHDOG) { "MemoryWatcher started" }
    }

    private fun determineThreatLevelFromMemoryState(): ThreatLevel {
        try {
            val maxMemory = memoryService.maxMemory
            val freeMemory = memoryService.freeMemory

            maxUsableMemory.setIfBigger(freeMemory)
            minUsableMemory.setIfSmaller(freeMemory)
            // Statistics are recorded before classification, so a sample still counts if a later
            // step throws.
            averageUsableMemory.add(freeMemory)

            // Without an observer, a GC is assumed to have happened, so the HIGH-to-LOW fallback
            // below never applies.
            val wasGcOccured = garbageCollectorObserver?.didGcOccurred() ?: true

            val freeMemoryPercentage = freeMemory.percentageOf(maxMemory)

            // A HIGH level that persists without any GC in between falls back to LOW
            val threatLevel = when {
                freeMemoryPercentage in actionThreshold..Double.POSITIVE_INFINITY -> ThreatLevel.LOW
                // With actionThreshold 30 and killThreshold 10, a freeMemoryPercentage of 25 gives
                // HIGH, or LOW if the previous level was HIGH and no GC occurred. A value of 30
                // gives LOW because the first range wins, and 5 gives CRITICAL.
                freeMemoryPercentage in killThreshold..actionThreshold -> if (currentThreatLevel.get() == ThreatLevel.HIGH && !wasGcOccured) ThreatLevel.LOW else ThreatLevel.HIGH
                else -> ThreatLevel.CRITICAL
            }

            Logger.d(LogScope.WATCHDOG) {
                "Memory -> freeMemoryPercentage:$freeMemoryPercentage gcOccurred:$wasGcOccured threatLevel:$threatLevel"
            }
            return threatLevel
        } catch (e: Exception) {
            // Any failure while reading memory or computing the level is reported as the worst
            // level.
            return ThreatLevel.CRITICAL
        }
    }

    override fun appendStatsAnalytics(statsPayload: JSONObject) {
        val json = statsPayload.getOrInsertJSONObject("native", "watchdog", "memoryWatcher")
        json.put("threatLevel", currentThreatLevel.get())
        json.put("maxFreeMemory", maxUsableMemory.getAndSet(Long.MIN_VALUE))
        json.put("minFreeMemory", minUsableMemory.getAndSet(Long.MAX_VALUE))
        // Unlike the max and min, the average is not reset when a report is written.
        json.put("avgFreeMemory", averageUsableMemory.get())
    }

    override fun watch(): ThreatLevel {

        val determinedThreatLevel = determineThreatLevelFromMemoryState()

        if(determinedThreatLevel == ThreatLevel.HIGH){
            adaptiveResourceHandler.p2pCacheHigh()
        }

        return currentThreatLevel.setAndGet(determinedThreatLevel)
    }
}

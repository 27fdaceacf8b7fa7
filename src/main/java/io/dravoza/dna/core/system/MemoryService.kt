/*
 * Reports Java heap and system memory figures into analytics payloads. Heap numbers come from the
 * injected Memory source on each read, except maxMemory, which is read once. System figures come
 * from one shared MemoryInfo that the ActivityManager refills only when freeMemory is read or
 * support analytics are appended, so other readers of memoryInfo see the values from the latest
 * refresh.
 */
package io.dravoza.dna.core.system

import android.app.ActivityManager
import android.app.ActivityManager.MemoryInfo
import io.dravoza.dna.core.analytics.AnalyticsReporter
import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.utils.getOrInsertJSONObject
import io.dravoza.dna.core.utils.insert
import io.dravoza.dna.core.utils.percentageOf
import java.lang.ref.WeakReference
import kotlin.math.min
import org.json.JSONObject

/**
 * [MemoryService] is an [AnalyticsReporter] that adds
 * memory info to the stats and support analytics payloads
 */
@DnaBean
class MemoryService(
    val isLowRam: Boolean,
    activityManager: ActivityManager,
    private val runtimeMemory: Memory = RuntimeMemory()
) : AnalyticsReporter {

    /**
     * Held weakly; once the manager is collected, refreshes are skipped and memoryInfo keeps its
     * last values.
     */
    private val weakActivityManager = WeakReference(activityManager)

    val maxMemory: Long by lazy {
        runtimeMemory.maxMemory()
    }
    val allocatedMemory: Long
        get() = runtimeMemory.totalMemory()
    val freeAllocatedMemory: Long
        get() = runtimeMemory.freeMemory()
    val usedMemory: Long
        get() = allocatedMemory - freeAllocatedMemory
    /**
     * Heap headroom left before maxMemory: with max 512, allocated 200 and 50 of that free, used
     * is 150 and this is 362.
     */
    val maxFreeMemory: Long
        get() = maxMemory - usedMemory
    val freeMemory: Long
        get() {
            updateMemoryInfo()
            // Capped by system-wide available memory, so with availMem at 300 the result above is
            // 300, not 362.
            return min(maxFreeMemory, memoryInfo.availMem)
        }
    val gcCount: Long
        get() = runtimeMemory.gcCount()

    internal val memoryInfo = MemoryInfo()

    override fun appendStatsAnalytics(statsPayload: JSONObject) {
        statsPayload.getOrInsertJSONObject("native", "system", "memory").apply {
            // Read first so memoryInfo is refreshed before lowMemory and availMem are written
            // below.
            val freeMemoryValue = freeMemory
            put("maxMemory", maxMemory)
            put("allocatedMemory", allocatedMemory)
            put("freeMemory", freeMemoryValue)
            put("freeMemoryPercentage", freeMemoryValue.percentageOf(maxMemory))
            put("maxFreeMemory", maxFreeMemory)
            put("freeAllocatedMemory", freeAllocatedMemory)
            put("usedMemory", usedMemory)
            put("nativeHeapSize", runtimeMemory.nativeHeap())
            put("nativeHeapAllocatedSize", runtimeMemory.nativeAllocatedHeap())
            put("lowMemory", memoryInfo.lowMemory)
            put("globalAvailableMemory", memoryInfo.availMem)
        }
    }

    override fun appendSupportAnalytics(supportPayload: JSONObject) {
        updateMemoryInfo()
        supportPayload.insert("native") {
            insert("device") {
                put("lowMemory", isLowRam)
                put("memoryThreshold", memoryInfo.threshold)
                put("memoryTotal", memoryInfo.totalMem)
            }
        }
    }

    private fun updateMemoryInfo() {
        weakActivityManager.get()?.getMemoryInfo(memoryInfo)
    }
}

/*
 * Builds the peer agent's JSON configuration from native settings and the device's memory and CPU
 * figures. build copies the native peer agent configuration into a new object, then passes the
 * "config" object that insert supplies to three adapt methods in turn. These methods write cache
 * limits sized as fractions of maxMemory and, in one case, a peer pool limit scaled by core count.
 * Each adapt method only puts keys into the object it receives, so it can also be called on its
 * own.
 */
package io.dravoza.dna.core.js

import io.dravoza.dna.core.context.config.BASE_PEER_POOL_LIMIT
import io.dravoza.dna.core.context.config.MAX_MEMORY_USAGE_RATIO
import io.dravoza.dna.core.context.config.MEMORY_USAGE_INCREMENT
import io.dravoza.dna.core.context.config.MEMORY_USAGE_RATIO
import io.dravoza.dna.core.context.config.OVERRIDE_PEER_POOL_LIMIT_WHEN_NO_CPU_WATCHER
import io.dravoza.dna.core.context.config.P2P_CACHE_MAX_SIZE
import io.dravoza.dna.core.context.config.PEER_PER_CPU_CORE_RATIO
import io.dravoza.dna.core.context.config.PEER_POOL_LIMIT
import io.dravoza.dna.core.context.config.RESOURCE_ADAPTATION_P2P_CACHE_INCREASE
import io.dravoza.dna.core.context.config.RESOURCE_ADAPTATION_P2P_CACHE_MAX
import io.dravoza.dna.core.context.loader.NativeConf
import io.dravoza.dna.core.system.CpuService
import io.dravoza.dna.core.system.MemoryService
import io.dravoza.dna.core.utils.getOrInsertJSONObject
import io.dravoza.dna.core.utils.insert
import io.dravoza.dna.core.utils.merge
import io.dravoza.dna.core.utils.put

import java.math.BigDecimal
import java.math.MathContext

import org.json.JSONException
import org.json.JSONObject

internal class PeerAgentConfigurationFactory(private val nativeConf: NativeConf,
                                             private val memoryService: MemoryService,
                                             private val cpuService: CpuService,
                                             private val hasCpuWatcher: Boolean) {

    @Throws(JSONException::class)
    fun build(): JSONObject {
        return JSONObject()
            .merge(nativeConf.peerAgentConfiguration)
            .insert("config") {
               adaptResourceAdaptationConfiguration(this)
               adaptCacheConfiguration(this)
               adaptPeerPoolConfiguration(this)
            }
    }

    /**
     * Cache size is maxMemory times MEMORY_USAGE_RATIO, computed in BigDecimal at 16 significant
     * digits. The ratio goes through its decimal string so the double's binary error is not
     * carried in, and toLong drops any fraction. For example, 536870912 bytes times 0.25 gives
     * 134217728.
     */
    internal fun adaptCacheConfiguration(peerAgentConfiguration: JSONObject) {
        val memoryUsageRatio = nativeConf.getNumericConfiguration(MEMORY_USAGE_RATIO).toDouble()
        val maxMemory = memoryService.maxMemory
        val newCacheSize =
            (BigDecimal(maxMemory, MathContext.DECIMAL64) * BigDecimal(memoryUsageRatio.toString(), MathContext.DECIMAL64))
                .round(MathContext.DECIMAL64)
                .toLong()

        // The same size is written both at this level and inside the LIVE object, so the two
        // entries always match.
        peerAgentConfiguration.put(P2P_CACHE_MAX_SIZE, newCacheSize)

        peerAgentConfiguration.getOrInsertJSONObject("LIVE").apply {
            put(P2P_CACHE_MAX_SIZE, newCacheSize)
        }
    }

    /**
     * Writes PEER_POOL_LIMIT only when there is no CPU watcher and the override flag is set;
     * otherwise nothing is written. The per-core part is truncated toward zero: base 5, 4 cores
     * and ratio 1.5 give 5 + 6 = 11.
     */
    @Suppress("MagicNumber")
    internal fun adaptPeerPoolConfiguration(peerAgentConfiguration: JSONObject) {
        if (!hasCpuWatcher && nativeConf.getBooleanConfiguration(OVERRIDE_PEER_POOL_LIMIT_WHEN_NO_CPU_WATCHER)) {
            val basePeerPoolSize = nativeConf.getNumericConfiguration(BASE_PEER_POOL_LIMIT).toInt()
            val perCoreRatio = nativeConf.getNumericConfiguration(PEER_PER_CPU_CORE_RATIO).toDouble()
            val numberPeerPerCore = (cpuService.coreCount * perCoreRatio).toInt()

            peerAgentConfiguration.put(PEER_POOL_LIMIT, (basePeerPoolSize + numberPeerPerCore).toLong())
        }
    }

    @Suppress("MagicNumber")
    internal fun adaptResourceAdaptationConfiguration(peerAgentConfiguration: JSONObject) {
        val maxUsageRatio = nativeConf.getNumericConfiguration(MAX_MEMORY_USAGE_RATIO).toDouble()
        val memoryUsageIncrement = nativeConf.getNumericConfiguration(MEMORY_USAGE_INCREMENT).toDouble()

        val maxMemory = memoryService.maxMemory

        // Both limits are fractions of maxMemory, using the same decimal arithmetic as the cache
        // size. For 536870912 bytes, an increment of 0.05 gives 26843545.6, which toLong truncates
        // to 26843545.
        val maxCacheSize =
            (BigDecimal(maxMemory, MathContext.DECIMAL64) * BigDecimal(maxUsageRatio.toString(), MathContext.DECIMAL64))
                .round(MathContext.DECIMAL64)
                .toLong()

        val increaseSize =
            (BigDecimal(maxMemory, MathContext.DECIMAL64) * BigDecimal(memoryUsageIncrement.toString(), MathContext.DECIMAL64))
                .round(MathContext.DECIMAL64)
                .toLong()


        peerAgentConfiguration.put(RESOURCE_ADAPTATION_P2P_CACHE_INCREASE, increaseSize)
        peerAgentConfiguration.put(RESOURCE_ADAPTATION_P2P_CACHE_MAX, maxCacheSize)
    }
}

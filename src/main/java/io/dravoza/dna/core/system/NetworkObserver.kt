package io.dravoza.dna.core.system

/**
 * The current network type, and the time spent on each kind since the previous metrics read.
 */
interface NetworkObserver {
    val networkType: NetworkType
    fun getNetworkMetrics(): NetworkMetrics
}

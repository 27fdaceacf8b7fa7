/*
 * Tracks the current network type and splits elapsed wall time among cellular, Wi-Fi/Ethernet and
 * no network. Each type change first books the time since the last change to the old type. Each
 * metrics read also books time and then resets the counters, so every read covers only the period
 * since the one before.
 */
package io.dravoza.dna.core.system

import io.dravoza.dna.core.utils.Clock
import io.dravoza.dna.core.utils.SystemClock

/**
 * Keeps the network type the platform observers report, books the time spent on each kind and
 * tells the peer agent of each change.
 */
class BaseNetworkObserver(
    initialNetworkType: NetworkType,
    private val networkHandler: NetworkHandler? = null,
    private val clock: Clock = SystemClock
) : NetworkObserver {

    @Volatile
    override var networkType: NetworkType = initialNetworkType
        private set

    private var since = clock.currentTimeMillis()
    private var cellularMs = 0L
    private var wifiAndEthernetMs = 0L
    private var noNetworkMs = 0L

    @Synchronized
    fun networkChange(newNetworkType: NetworkType) {
        // Booking before switching charges the elapsed time to the old type: on WIFI since 1000
        // ms, a change at 4000 ms adds 3000 ms to wifiAndEthernetMs.
        bookTime()
        val changed = newNetworkType != networkType
        networkType = newNetworkType
        // The handler hears only of real changes; a repeated report of the same type still books
        // time but sends nothing.
        if (changed) networkHandler?.updateNetworkType(newNetworkType)
    }

    /**
     * Seconds per kind since the previous call.
     */
    @Synchronized
    override fun getNetworkMetrics(): NetworkMetrics {
        bookTime()
        // Milliseconds become seconds, e.g. 2500 ms gives 2.5; the counters are then zeroed so the
        // next read starts fresh.
        return NetworkMetrics(cellularMs / 1000f, wifiAndEthernetMs / 1000f, noNetworkMs / 1000f).also {
            cellularMs = 0
            wifiAndEthernetMs = 0
            noNetworkMs = 0
        }
    }

    private fun bookTime() {
        val now = clock.currentTimeMillis()
        val elapsed = now - since
        when (networkType) {
            NetworkType.CELLULAR -> cellularMs += elapsed
            NetworkType.WIFI, NetworkType.ETHERNET -> wifiAndEthernetMs += elapsed
            NetworkType.NONE -> noNetworkMs += elapsed
        }
        since = now
    }
}

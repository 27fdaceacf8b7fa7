/*
 * Follows power connect/disconnect and battery low/okay broadcasts. Power changes book the time
 * since the last change to the previous status, and getPowerMetrics books up to now and returns
 * seconds plugged and unplugged, then resets them. Both paths are synchronized, so a broadcast
 * cannot land between a booking and its reset. The low-battery flag is kept apart and books no
 * time.
 */
package io.dravoza.dna.core.system

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import io.dravoza.dna.core.context.bean.BroadcastReceiverBean
import io.dravoza.dna.core.utils.Clock
import io.dravoza.dna.core.utils.SystemClock

/**
 * Follows the power and low-battery broadcasts, booking the time spent plugged and unplugged.
 */
internal class BatteryObserver(
    initialPowerStatus: PowerStatus,
    private val clock: Clock = SystemClock
) : BroadcastReceiverBean() {

    class PowerMetrics(val timeSpentPlugged: Float, val timeSpentUnplugged: Float)

    /**
     * The status the time since `since` is charged to; it changes only in changePowerStatus, after
     * booking.
     */
    private var powerStatus = initialPowerStatus
    private var since = clock.currentTimeMillis()
    private var pluggedMs = 0L
    private var unpluggedMs = 0L

    /**
     * Volatile so it can be read without the lock; it reflects only the last low/okay broadcast
     * received.
     */
    @Volatile
    var isLowBattery = false
        private set

    override fun intentFilter() = IntentFilter().apply {
        addAction(Intent.ACTION_POWER_CONNECTED)
        addAction(Intent.ACTION_POWER_DISCONNECTED)
        addAction(Intent.ACTION_BATTERY_LOW)
        addAction(Intent.ACTION_BATTERY_OKAY)
    }

    @Synchronized
    override fun onReceive(context: Context?, intent: Intent) {
        when (intent.action) {
            // A repeated connect books time to PLUGGED and leaves the status as it was, so
            // duplicates add no error.
            Intent.ACTION_POWER_CONNECTED -> changePowerStatus(PowerStatus.PLUGGED)
            Intent.ACTION_POWER_DISCONNECTED -> changePowerStatus(PowerStatus.UNPLUGGED)
            Intent.ACTION_BATTERY_LOW -> isLowBattery = true
            Intent.ACTION_BATTERY_OKAY -> isLowBattery = false
        }
    }

    /**
     * Seconds plugged and unplugged since the previous call.
     */
    @Synchronized
    fun getPowerMetrics(): PowerMetrics {
        bookTime()
        // Milliseconds become seconds, e.g. 90000 ms plugged gives 90.0; both counters are reset
        // afterwards.
        return PowerMetrics(pluggedMs / 1000f, unpluggedMs / 1000f).also {
            pluggedMs = 0
            unpluggedMs = 0
        }
    }

    private fun changePowerStatus(newStatus: PowerStatus) {
        bookTime()
        powerStatus = newStatus
    }

    private fun bookTime() {
        val now = clock.currentTimeMillis()
        // Unplugged since 2000 ms and plugged at 5000 ms adds 3000 ms to unpluggedMs before the
        // status changes.
        if (powerStatus == PowerStatus.PLUGGED) pluggedMs += now - since else unpluggedMs += now - since
        since = now
    }
}

/*
 * Reports battery state for analytics: level, plugged state and presence are read on demand from
 * the sticky battery-changed broadcast, while the low-battery flag and plugged/unplugged time come
 * from a BatteryObserver registered at construction. Context and PowerManager are held weakly, so
 * each reading falls back to 0 or false once they have been collected. close must be called to
 * unregister the observer from the same context it was registered on.
 */
package io.dravoza.dna.core.system

import android.annotation.SuppressLint
import android.content.Context
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import android.os.PowerManager
import io.dravoza.dna.core.analytics.AnalyticsReporter
import io.dravoza.dna.core.utils.getOrInsertJSONObject
import java.lang.ref.WeakReference
import org.json.JSONObject

internal class BatteryService(context: Context, powerManager: PowerManager) : AnalyticsReporter, AutoCloseable {

    companion object {
        private const val INTENT_BATTERY_CHANGED = "android.intent.action.BATTERY_CHANGED"
    }

    private val weakContext = WeakReference(context)
    private val weakPowerManager = WeakReference(powerManager)
    /**
     * This relies on weakContext being initialised above, because isPlugged reads it; the observer
     * starts in the plugged state seen at construction.
     */
    private val batteryObserver = BatteryObserver(if (isPlugged) PowerStatus.PLUGGED else PowerStatus.UNPLUGGED)

    val batteryLevel: Int
        get() {
            val context = weakContext.get() ?: return 0

            // Registering a null receiver only returns the last sticky battery broadcast, or null
            // if there is none.
            val intent = context.registerReceiver(null, IntentFilter(INTENT_BATTERY_CHANGED))

            return intent?.let {
                val level = it.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                val scale = it.getIntExtra(BatteryManager.EXTRA_SCALE, -1)

                // If either extra is missing, the result is 0; otherwise the level is scaled to a
                // percentage and truncated, e.g. level 3 with scale 5 gives 60.
                if (level != -1 && scale != -1) {
                    (level / scale.toFloat() * 100).toInt()
                } else null
            } ?: 0
        }

    val isPlugged: Boolean
        @Suppress("DEPRECATION")
        get() {
            val context = weakContext.get() ?: return false

            val intent = context.registerReceiver(null, IntentFilter(INTENT_BATTERY_CHANGED))

            return intent?.let {
                val plugged = it.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)
                plugged == BatteryManager.BATTERY_PLUGGED_AC
                    || plugged == BatteryManager.BATTERY_PLUGGED_USB
                    || plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS
            } == true
        }

    val isLowBattery: Boolean
        get() = batteryObserver.isLowBattery

    val isPowerSaveModeOn: Boolean
        @SuppressLint("NewApi")
        get() =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                /**
                 * This is false below API 21, or once the PowerManager has been collected.
                 */
                weakPowerManager.get()?.isPowerSaveMode == true
            else false

    /**
     * It is computed only once, so if the context is already gone on first access, false is cached
     * for good.
     */
    val hasBattery: Boolean by lazy {
        val context = weakContext.get() ?: return@lazy false

        context.registerReceiver(
            null,
            IntentFilter(INTENT_BATTERY_CHANGED)
        )?.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false) == true
    }

    init {
        context.registerReceiver(
            batteryObserver,
            batteryObserver.intentFilter()
        )
    }

    /**
     * Synchronized on this instance, so concurrent stats calls run one at a time; level and flags
     * are read again on each call.
     */
    @Synchronized
    override fun appendStatsAnalytics(statsPayload: JSONObject) {
        val powerMetrics = batteryObserver.getPowerMetrics()

        val batObj = statsPayload.getOrInsertJSONObject("native", "system", "battery")
        batObj.put("level",               batteryLevel)
        batObj.put("lowBattery",          isLowBattery)
        batObj.put("powerSaveMode",       isPowerSaveModeOn)
        batObj.put("timeSpentPlugged",    powerMetrics.timeSpentPlugged)
        batObj.put("timeSpentUnplugged",  powerMetrics.timeSpentUnplugged)
    }

    override fun appendSupportAnalytics(supportPayload: JSONObject) {
        supportPayload.getOrInsertJSONObject("native", "device")
            .put("hasBattery", hasBattery)
    }

    override fun close() {
        // Does nothing if the context has already been collected.
        weakContext.get()?.unregisterReceiver(batteryObserver)
    }
}

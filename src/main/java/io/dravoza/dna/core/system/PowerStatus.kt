/*
 * Whether the device is on external power, as BatteryObserver books it.
 */
package io.dravoza.dna.core.system

enum class PowerStatus {
    PLUGGED, UNPLUGGED
}

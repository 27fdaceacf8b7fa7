package io.dravoza.dna.core.system

/**
 * The kind of network the device is on; panamaValue is the value the peer agent receives.
 */
enum class NetworkType(val panamaValue: Int) {
    NONE(0), CELLULAR(1), WIFI(2), ETHERNET(3)
}

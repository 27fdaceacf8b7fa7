package io.dravoza.dna.core

/**
 * Told the estimated bandwidth, in bits per second, of the proxied media traffic.
 */
interface BandwidthListener {
    fun onBandwidthChange(bandwidth: Long)
}

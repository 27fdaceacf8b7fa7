package io.dravoza.dna.core.system

/**
 * Samples this process's CPU usage, in percent, from start until closed. isDeviceCompatible tells
 * whether this way of sampling works on the device.
 */
interface CpuObserver : AutoCloseable {
    val usage: Double

    fun isDeviceCompatible(): Boolean

    fun start()
}

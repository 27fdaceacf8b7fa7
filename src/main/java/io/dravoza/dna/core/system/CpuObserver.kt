package io.dravoza.dna.core.system

import io.dravoza.dna.core.context.bean.AutoStartable

/**
 * Samples this process's CPU usage, in percent, from start until closed; isDeviceCompatible tells
 * whether the device offers what it reads.
 */
interface CpuObserver : AutoStartable, AutoCloseable {
    val usage: Double
    fun isDeviceCompatible(): Boolean
}

package io.dravoza.dna.core.system

/**
 * Samples this process's CPU usage, in percent, until closed.
 */
interface CpuObserver : AutoCloseable {
    val usage: Double
}

/*
 * Reports the processor count from the JVM runtime and the primary ABI string from Build.
 */
package io.dravoza.dna.core.system

import android.os.Build

class RuntimeCpu : Cpu {

    override val coreCount = Runtime.getRuntime().availableProcessors()

    @Suppress("DEPRECATION")
    override val architectureType = Build.CPU_ABI
}

/*
 * Reads heap figures from the JVM Runtime and native heap sizes from Debug to satisfy Memory.
 */
package io.dravoza.dna.core.system

import android.os.Build
import android.os.Debug

class RuntimeMemory: Memory {

    private val runtime: Runtime = Runtime.getRuntime()

    override fun freeMemory(): Long = runtime.freeMemory()

    override fun gcCount(): Long {
        // The ART stat is read only on API 23 and up; older levels, or a value that does not parse
        // as a number, yield 0.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Debug.getRuntimeStat("art.gc.gc-count")
                .toLongOrNull() ?: 0
        } else {
            0
        }
    }

    override fun maxMemory(): Long = runtime.maxMemory()

    override fun nativeAllocatedHeap(): Long = Debug.getNativeHeapAllocatedSize()

    override fun nativeHeap(): Long = Debug.getNativeHeapSize()

    override fun totalMemory(): Long = runtime.totalMemory()

}

/*
 * Reports whether the collection count from MemoryService rose since the previous call, recording
 * the new count each time.
 */
package io.dravoza.dna.core.system

import java.util.concurrent.atomic.AtomicLong

internal class GarbageCollectorObserver(
    private val memoryService: MemoryService
) {
    private val _gcCount = AtomicLong(0)

    fun didGcOccurred(): Boolean {
        val newGarbageCount = memoryService.gcCount
        return newGarbageCount > _gcCount.getAndSet(newGarbageCount)
    }
}

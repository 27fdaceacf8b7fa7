package io.dravoza.dna.core.system

/**
 * Heap figures of this process, in bytes.
 */
interface Memory {
    fun freeMemory(): Long
    fun gcCount(): Long
    fun maxMemory(): Long
    fun nativeAllocatedHeap(): Long
    fun nativeHeap(): Long
    fun totalMemory(): Long
}

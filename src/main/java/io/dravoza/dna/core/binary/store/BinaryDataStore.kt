/*
 * Keeps BinaryData entries by id and returns their chunks to ChunkPool whenever an entry is
 * replaced, merged away or recycled. The allocate method takes chunks from the pool for a new
 * entry, and merge moves one entry's chunks into another at a byte offset. Mutating methods are
 * synchronized on the store.
 */
package io.dravoza.dna.core.binary.store

import io.dravoza.dna.core.analytics.AnalyticsReporter
import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.log.LogLevel
import io.dravoza.dna.core.log.LogScope.BINARY
import io.dravoza.dna.core.log.LogScope.JS
import io.dravoza.dna.core.log.Logger
import io.dravoza.dna.core.utils.chunkCapacity
import io.dravoza.dna.core.utils.getOrInsertJSONObject
import org.json.JSONObject
import java.util.HashMap
import java.util.concurrent.atomic.AtomicInteger

@DnaBean
class BinaryDataStore(private val chunkPool: ChunkPool) : AnalyticsReporter, AutoCloseable {

    private val store = HashMap<String, BinaryData>()
    private val forceRemoveCounter = AtomicInteger(0)

    @Synchronized
    fun add(binaryData: BinaryData): String {
        Logger.log(LogLevel.DEBUG, arrayOf(BINARY, JS)) { "[STORE] BinaryData added -> $binaryData" }
        // Replacing an entry that has the same id recycles the old entry's chunks.
        store.put(binaryData.id, binaryData)?.let {
            chunkPool.recycle(it.chunks)
        }
        return binaryData.id
    }

    @Synchronized
    fun allocate(size: Int): String {
        //Allocating chunks
        val chunks = chunkPool.allocate(size)
        val binaryData = BinaryData(chunks = chunks, size = size)
        Logger.log(LogLevel.DEBUG, arrayOf(BINARY, JS)) { "[STORE] BinaryData allocated -> $binaryData" }
        store.put(binaryData.id, binaryData)?.let {
            chunkPool.recycle(it.chunks)
        }
        return binaryData.id
    }

    override fun appendStatsAnalytics(statsPayload: JSONObject) {
        val nativePayload = statsPayload.getOrInsertJSONObject("native", "binaryData")
        // This is read without the lock, so the value is a sample.
        nativePayload.put("storeSizeSampled", store.size)
        nativePayload.put("forceRemoveCount", forceRemoveCounter.getAndSet(0))
    }

    @Synchronized
    override fun close() {
        store.clear()
    }

    @Synchronized
    fun get(segmentId: String) = store[segmentId]

    @Synchronized
    fun getAndRemove(segmentId: String): BinaryData? {
        Logger.log(LogLevel.DEBUG, arrayOf(BINARY, JS)) { "[STORE] BinaryData force remove -> id:$segmentId " }
        forceRemoveCounter.incrementAndGet()
        // The caller takes the chunks; they are not recycled here.
        return store.remove(segmentId)
    }

    fun getSize() = store.size

    @Synchronized
    fun merge(binaryDataIdSrc: String, binaryDataIdDest: String, offset: Int) {
        // Without this check, the source would be removed, would then not be found as the
        // destination, and would have its chunks recycled.
        if(binaryDataIdSrc == binaryDataIdDest) {
            return
        }
        // The source is removed whether or not the merge succeeds; its chunks end up either in
        // dest or back in the pool.
        store.remove(binaryDataIdSrc)?.let { source ->
            store[binaryDataIdDest]?.let { dest ->
                Logger.log(LogLevel.DEBUG, arrayOf(BINARY, JS)) { "[STORE] BinaryData merged -> source:$source dest:$dest" }
                val destChunks = dest.chunks
                // Source chunks are moved into the destination starting at the chunk index of the offset
                var currentChunk = offset / source.chunks.chunkCapacity()
                val lastChunk = source.chunks.indexOfLast { it != null }
                // Rejects the merge when the last non-null source chunk would land outside dest;
                // for example, start 2 plus last index 3 needs a dest size above 5.
                if (offset < 0 || currentChunk.toLong() + lastChunk >= destChunks.size) {
                    Logger.log(LogLevel.DEBUG, arrayOf(BINARY, JS)) { "[STORE] BinaryData merge out of range -> source:$source dest:$dest offset:$offset" }
                    chunkPool.recycle(source.chunks)
                    return
                }
                for (chunk in source.chunks) {
                    val chunkDst = currentChunk++
                    if(chunk != null) {
                        // A dest chunk that is overwritten goes back to the pool, and null source
                        // chunks leave dest untouched.
                        destChunks[chunkDst]?.let{
                            chunkPool.recycle(it)
                        }
                        destChunks[chunkDst] = chunk
                    }
                }
                return
            }

            // If the destination is missing, the removed source's chunks return to the pool.
            chunkPool.recycle(source.chunks)
        }
    }

    @Synchronized
    fun recycle(binaryDataId: String) {
        Logger.log(LogLevel.DEBUG, arrayOf(BINARY, JS)) { "[STORE] BinaryData deleted -> id:$binaryDataId" }
        // An unknown id only logs.
        store.remove(binaryDataId)?.run {
            chunkPool.recycle(this.chunks)
        }
    }
}

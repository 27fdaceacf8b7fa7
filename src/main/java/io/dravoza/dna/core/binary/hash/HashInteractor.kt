/*
 * Gives JavaScript a method that hashes a stored binary buffer off the calling thread and replies
 * through HashHandler. Each forge call launches a coroutine under one shared supervisor job, looks
 * the data up in BinaryDataStore and hashes its chunks with HashFunction. It then replies with
 * either the hash or Int.MIN_VALUE. Successful hashes add to counters, which appendStatsAnalytics
 * reads and resets. Calling close cancels any jobs still running.
 */
package io.dravoza.dna.core.binary.hash

import android.webkit.JavascriptInterface
import io.dravoza.dna.core.analytics.AnalyticsReporter
import io.dravoza.dna.core.binary.store.BinaryDataStore
import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.js.PanamaInteractor
import io.dravoza.dna.core.log.LogLevel
import io.dravoza.dna.core.log.LogScope.BINARY
import io.dravoza.dna.core.log.LogScope.JS
import io.dravoza.dna.core.log.Logger
import io.dravoza.dna.core.utils.getOrInsertJSONObject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.CoroutineContext

@DnaBean
class HashInteractor(
        private val hashHandler: HashHandler,
        private val binaryDataStore: BinaryDataStore,
        private val dnaCoroutineContext: CoroutineContext,
        private val dispatcher: CoroutineDispatcher = Dispatchers.Default
) : PanamaInteractor, AnalyticsReporter, AutoCloseable {

    /**
     * Parent of every forge coroutine; as a SupervisorJob, one failed job does not cancel the
     * others, and cancelling it stops all of them.
     */
    private val supervisor = SupervisorJob()

    /**
     * These counters are atomic because concurrent forge coroutines update them while analytics
     * reads them.
     */
    private val hashCheckCounter = AtomicInteger(0)
    private val byteHashed = AtomicLong(0)
    private val timeSpentHashing = AtomicLong(0)

    override fun name() = "HashInteractor"

    @JavascriptInterface
    fun forge(binaryDataId: String, size: Int) {
        //Bridge call from Native Thread -> Coroutine dispatcher
        CoroutineScope(dnaCoroutineContext + supervisor + dispatcher)
                .launch {
                    try {
                        // An unknown id gives null, so !! throws and the catch below replies with
                        // the error code.
                        val binaryData = binaryDataStore.get(binaryDataId)!!
                        // The measured duration includes sending the reply through HashHandler,
                        // not only computing the hash.
                        val start = System.currentTimeMillis()
                        //Reply on Javascript side
                        hashHandler.onHashForged(binaryDataId, size, HashFunction.computeHash(binaryData.chunks, size))
                        val duration = System.currentTimeMillis() - start
                        //Debug log
                        Logger.log(LogLevel.DEBUG, arrayOf(BINARY, JS)) { "[HASH] Hash completed -> binaryData:$binaryData duration:$duration" }
                        hashCheckCounter.incrementAndGet()
                        // Bytes are counted from the size argument given by JavaScript, not from
                        // binaryData.size.
                        byteHashed.addAndGet(size.toLong())
                        timeSpentHashing.addAndGet(duration)
                    } catch (t: Exception) {
                        //Log and reply error code
                        Logger.log(LogLevel.DEBUG, arrayOf(BINARY, JS), t) { "[HASH] Hash failed -> id:$binaryDataId" }
                        hashHandler.onHashForged(binaryDataId, size, Int.MIN_VALUE)
                        //Report error
                        coroutineContext[CoroutineExceptionHandler]?.handleException(coroutineContext, t)
                    }
                }
    }

    /**
     * Cancels the supervisor job and all running hash jobs.
     */
    override fun close() {
        supervisor.cancel()
    }

    override fun appendStatsAnalytics(statsPayload: JSONObject) {
        val nativePayload: JSONObject = statsPayload.getOrInsertJSONObject("native", "binaryData", "hash")
        // getAndSet(0) reads and resets each value, so every report covers only hashes finished
        // since the previous one.
        nativePayload.put("timeSpentHashing", timeSpentHashing.getAndSet(0))
        nativePayload.put("byteHashed", byteHashed.getAndSet(0))
        nativePayload.put("hashCheckCount", hashCheckCounter.getAndSet(0))
    }
}

/*
 * Polls a DnaClient for stats at intervals drawn from a delay sequence, handing the callback to
 * fetchStats each time. The polling coroutine starts as soon as the object is constructed. It runs
 * until the sequence ends, close or stop cancels it, or either weakly held object is
 * garbage-collected.
 */
package io.dravoza.dna.utils.stats

import io.dravoza.dna.core.DnaClient
import io.dravoza.dna.core.InformationCallback
import io.dravoza.dna.core.log.Logger

import java.io.Closeable
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class StreamStatsManager(
    private val refreshSequence: Sequence<Long>,
    dnaClient: DnaClient,
    statsCallback: InformationCallback
) : Closeable {

    private val weakInformationCallBack = WeakReference<InformationCallback?>(statsCallback)
    private val weakDnaClient = WeakReference<DnaClient?>(dnaClient)
    /**
     * Logs uncaught failures, skipping the cancellations that close causes.
     */
    private val coroutineExceptionHandler = CoroutineExceptionHandler { _, error ->
        if (error !is CancellationException) {
            Logger.warn(error)
        }
    }
    private val statsJob = GlobalScope.launch(coroutineExceptionHandler) {
        val iterator = refreshSequence.iterator()
        while (isActive && iterator.hasNext()) {
            try {
                // Waits before each fetch, so the first fetch comes one interval after
                // construction.
                delay(iterator.next())
                // A collected client or callback ends polling for good.
                val client = weakDnaClient.get() ?: break
                val callback = weakInformationCallBack.get() ?: break
                client.fetchStats(callback)
            } catch (e: Exception) {
                // Fetch failures are logged and polling continues. A cancellation thrown by delay
                // is swallowed, and the isActive check then exits the loop.
                if (e !is CancellationException) {
                    Logger.error(e)
                }
            }
        }
    }

    companion object {
        private const val STATS_REFRESH_RATE_MILLIS = 1_000L

        @JvmStatic
        fun newStatsManager(dnaClient: DnaClient, statsCallback: InformationCallback) =
            StreamStatsManager(STATS_REFRESH_RATE_MILLIS, dnaClient, statsCallback)
    }

    /**
     * Turns one interval into an endless sequence. For example, 1000 waits one second between
     * fetches.
     */
    constructor(refreshRate: Long, dnaClient: DnaClient, statsCallback: InformationCallback) : this(
        refreshRate.toFixSequence(), dnaClient, statsCallback
    )

    override fun close() {
        statsJob.cancel()
        weakInformationCallBack.clear()
        weakDnaClient.clear()
    }

    fun stop() {
        close()
    }
}

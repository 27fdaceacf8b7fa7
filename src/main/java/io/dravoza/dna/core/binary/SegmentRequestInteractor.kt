/*
 * Receives the script's answers to getSegment. Each callback claims the pending call by request id
 * from the callback store and resumes it, with a code on failure or with binary data on success.
 * Exceptions are caught and passed to the error aggregator so they never reach the script.
 */
package io.dravoza.dna.core.binary

import android.webkit.JavascriptInterface

import io.dravoza.dna.core.binary.store.BinaryDataStore
import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.error.ErrorAggregator
import io.dravoza.dna.core.http.bandwidth.BandwidthMeter
import io.dravoza.dna.core.js.PanamaInteractor
import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger

/*
 * Class method JavascriptInterface => interact with javascript world
 * The selected methods of this class is call from JS
 *
 */
@DnaBean
internal class SegmentRequestInteractor(
        private val binaryDataStore: BinaryDataStore,
        private val segmentCallBackStore: SegmentCallBackStore,
        private val errorAggregator: ErrorAggregator,
        private val bandwidthMeter: BandwidthMeter? = null
) : PanamaInteractor {

    override fun name() = "SegmentProxyRequestInteractor"

    @JavascriptInterface
    fun onFailure(proxyRequestId: String,
                  code: Int,
                  reason: String) {
        try {
            Logger.d(LogScope.BINARY, LogScope.P2P, LogScope.JS) { "[SEGMENT] GetSegment failed -> reason:$reason code:$code" }
            // An unknown or already claimed id yields null, so the callback is then ignored.
            segmentCallBackStore.getAndRemove(proxyRequestId)?.resume(code, null)
        } catch (e: Exception) {
            errorAggregator.error(e)
        }
    }

    @JavascriptInterface
    fun onSucceed(proxyRequestId: String,
                  binaryDataId: String,
                  remove: Boolean,
                  startTime: Long,
                  bodyBytes: Long,
                  headerBytes: Long) {
        try {
            // The remove flag decides whether the data leaves the store now or stays there for
            // later use.
            val binaryData = if (!remove) {
                binaryDataStore.get(binaryDataId)
            } else {
                binaryDataStore.getAndRemove(binaryDataId)
            }
            Logger.d(LogScope.BINARY, LogScope.P2P, LogScope.JS) { "[SEGMENT] GetSegment success -> binaryData:$binaryData" }
            segmentCallBackStore.getAndRemove(proxyRequestId)?.resume(binaryData = binaryData)
            // Transfer size counts body plus headers, so 1000 body bytes and 200 header bytes
            // record 1200. This runs even when no call was waiting for the id.
            bandwidthMeter?.onTransferEnd(startTime, bodyBytes + headerBytes)
        } catch (e: Exception) {
            errorAggregator.error(e)
        }
    }

}

/*
 * Exposes binary data store operations to JavaScript through a bridge object: allocating buffers,
 * recycling them and merging one into another by id. Each method catches any exception and hands
 * it to the error aggregator, so failures never propagate back to the calling script.
 */
package io.dravoza.dna.core.binary

import android.webkit.JavascriptInterface

import io.dravoza.dna.core.binary.store.BinaryDataStore
import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.error.ErrorAggregator
import io.dravoza.dna.core.js.PanamaInteractor

@DnaBean
internal class BinaryDataInteractor(private val binaryDataStore: BinaryDataStore,
                                    private val errorAggregator: ErrorAggregator) : PanamaInteractor {

    override fun name() = "SegmentInteractor"

    @JavascriptInterface
    fun allocate(size: Int): String {
        return try {
            binaryDataStore.allocate(size)
        } catch (e: Exception) {
            // A failed allocation reports "-1" in place of an id so the script can detect it.
            errorAggregator.error(e)
            "-1"
        }
    }

    @JavascriptInterface
    fun clearBinaryData(binaryDataId: String) {
        try {
            binaryDataStore.recycle(binaryDataId)
        } catch (e: Exception) {
            errorAggregator.error(e)
        }
    }

    @JavascriptInterface
    fun mergeBinaryData(binaryDataIdSrc: String, binaryDataIdDest: String, offset: Int) {
        try {
            binaryDataStore.merge(binaryDataIdSrc, binaryDataIdDest, offset)
        } catch (e: Exception) {
            errorAggregator.error(e)
        }
    }
}

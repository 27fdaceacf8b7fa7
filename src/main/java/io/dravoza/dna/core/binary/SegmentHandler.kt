/*
 * Bridges segment calls to the page script. A new call is registered in the callback store and a
 * getSegment call is sent to JavaScript, whose callback later resolves it through the store.
 * Aborting removes the call and tells the script to stop.
 */
package io.dravoza.dna.core.binary

import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.js.CallExecutor
import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger
import io.dravoza.dna.core.utils.encodeAndAppend
import io.dravoza.dna.core.utils.encodeAndAppendWithComma

import org.json.JSONObject

@DnaBean
internal class SegmentHandler(private var callExecutor: CallExecutor,
                              private val segmentCallBackStore: SegmentCallBackStore) {

    fun executeGetSegment(segmentCall: SegmentCall) {
        // If a call with the same id was already pending, it is overridden and no second script
        // request is sent; the new call waits for the answer to the request already in flight.
        if (segmentCallBackStore.putOrReplace(segmentCall.segmentRequest.id, segmentCall) == null) {
            val request = segmentCall.segmentRequest
            // Headers are passed to the script as a single JSON object string.
            val headerString = JSONObject(request.headers).toString()
            val urlString = request.url.toString()
            Logger.d(LogScope.BINARY, LogScope.P2P, LogScope.JS) { "[SEGMENT] GetSegment sent -> $segmentCall" }
            callExecutor.execute(StringBuilder().apply {
                append("Panama.getSegment(")
                encodeAndAppendWithComma(request.id)
                encodeAndAppendWithComma(urlString)
                encodeAndAppend(headerString)
                append(");")
            }.toString())
        }
    }

    fun abortGetSegment(segmentCall: SegmentCall) {
        val segmentRequest = segmentCall.segmentRequest
        segmentCallBackStore.getAndRemove(segmentRequest.id)
        Logger.d(LogScope.BINARY, LogScope.P2P, LogScope.JS) { "[SEGMENT] GetSegment aborted -> $segmentCall" }
        callExecutor.execute(StringBuilder().apply {
            append("Panama.abortGetSegment(")
            encodeAndAppend(segmentRequest.id)
            append(");")
        }.toString())
    }
}

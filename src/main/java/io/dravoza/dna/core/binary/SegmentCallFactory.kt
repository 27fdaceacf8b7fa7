/*
 * Builds segment calls bound to the shared handler.
 */
package io.dravoza.dna.core.binary

import okhttp3.HttpUrl

internal class SegmentCallFactory(private val segmentHandler: SegmentHandler) {

    fun newCall(url: HttpUrl, headers: Map<String, String>): SegmentCall {
        // The id depends only on the URL, so two calls for the same URL share one id.
        val requestId = url.hashCode().toString()
        val segmentRequest = SegmentRequest(requestId, url, headers)
        return SegmentCall(segmentHandler, segmentRequest)
    }

}

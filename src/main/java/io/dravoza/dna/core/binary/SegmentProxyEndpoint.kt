/*
 * Serves segment requests from the local proxy through the script. accept claims segment URLs only
 * while the runtime is running. execute rewrites the request to its target URL, waits on a segment
 * call and streams the delivered data back.
 */
package io.dravoza.dna.core.binary

import io.dravoza.dna.core.context.config.StreamFormat
import io.dravoza.dna.core.context.state.StateManager
import io.dravoza.dna.core.proxy.ProxyEndpoint
import io.dravoza.dna.core.proxy.ProxyRequestForwarder
import io.dravoza.dna.core.proxy.TargetUrlManager
import io.dravoza.dna.core.proxy.server.ProxyRequest
import io.dravoza.dna.core.proxy.server.keepAlive
import io.dravoza.dna.core.proxy.server.sendSegment

import java.io.OutputStream

internal class SegmentProxyEndpoint(
        private val stateManager: StateManager,
        private val segmentCallFactory: SegmentCallFactory,
        private val targetUrlManager: TargetUrlManager,
        private val requestForwarder: ProxyRequestForwarder,
        private val streamFormat: StreamFormat) : ProxyEndpoint {

    override fun accept(url: String)
            = stateManager.isDnaRunning && streamFormat.isSegmentUrl(url)

    override suspend fun execute(request: ProxyRequest, stream: OutputStream): Boolean {
        val targetUrl = targetUrlManager.forgeTargetUrl(request.uri, request.queryParameterString)
        val segmentCall = segmentCallFactory.newCall(targetUrl, request.headers)
        // Any failure carried by the result is rethrown here rather than falling back to the
        // forwarder.
        val response = segmentCall.executeCancellably().getOrThrow()
        // Only the NO_RESPONSE code routes to the regular forwarder; every other code goes to
        // sendSegment with the returned binary data.
        return if (response.code != NO_RESPONSE) {
            stream.sendSegment(request.keepAlive(), response.binaryData)
        } else {
            // No segment was delivered, fall back to the regular forwarder
            requestForwarder.execute(request, stream)
        }
    }

    companion object {
        const val NO_RESPONSE = 644
    }
}

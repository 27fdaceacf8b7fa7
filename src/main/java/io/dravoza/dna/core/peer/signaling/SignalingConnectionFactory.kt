/*
 * Builds SignalingConnection instances that share the injected dependencies and differ only in
 * listener, peer id and the URL made from it. The URL starts from the backend URL in the context's
 * DnaCoroutineContext element, appends the normalized signaling path, and adds the peer id and
 * backend token as query parameters.
 */
package io.dravoza.dna.core.peer.signaling

import io.dravoza.dna.core.context.DnaCoroutineContext
import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.error.ErrorAggregator
import io.dravoza.dna.core.utils.clearPathSegments
import okhttp3.HttpUrl
import okhttp3.WebSocket
import kotlin.coroutines.CoroutineContext

@DnaBean
internal class SignalingConnectionFactory(
    private val webSocketFactory: WebSocket.Factory,
    private val signalingHandler: SignalingHandler,
    private val errorAggregator: ErrorAggregator,
    private val messageSerializer: MessageSerializer,
    private val delaySequence: Sequence<Long>,
    private val context: CoroutineContext,
    private val backendToken: String,
    signalingPath: String
) {
    /**
     * The trailing slash leaves the built URL's path ending in a slash before the query.
     */
    private val signalingPath = signalingPath.clearPathSegments() + "/"

    private fun buildSignalingUrl(peerId: String): HttpUrl {
        // Throws NullPointerException if the context has no DnaCoroutineContext element.
        val backendUrl = context[DnaCoroutineContext.Key]!!.backendUrl
        return backendUrl.newBuilder()
            .addEncodedPathSegments(signalingPath)
            .addEncodedQueryParameter("id", peerId)
            .addEncodedQueryParameter("token", backendToken)
            .build()
    }

    /**
     * Each call starts a new socket at once, because the constructor connects.
     */
    fun openConnection(signalingListener: SignalingListener, peerId: String): SignalingConnection {
        val signalingUrl = buildSignalingUrl(peerId)
        return SignalingConnection(
            webSocketFactory, signalingHandler, messageSerializer, errorAggregator,
            signalingListener, context, delaySequence, signalingUrl, peerId
        )
    }
}

/*
 * Relays JavaScript calls to JSON POST requests against the tracker endpoints /sources, /init and
 * /bye, and passes the results to trackerHandler. Each exposed method logs the body, cancels its
 * own earlier job, and launches a coroutine on the injected context. That coroutine reports the
 * attempt, then calls executeZonedHttpRequest with a request builder and a response handler that
 * maps status codes to handler callbacks. The three job fields hold the latest launch per
 * endpoint, and close() cancels them all. The injected context must carry a DnaCoroutineContext
 * element, because buildTrackerRequest reads the backend URL from it.
 */
package io.dravoza.dna.core.tracker

import android.webkit.JavascriptInterface
import io.dravoza.dna.core.context.DnaCoroutineContext
import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.context.config.PeerIdNToken
import io.dravoza.dna.core.http.circuitbreaker.UnexpectedResponseCodeException
import io.dravoza.dna.core.http.circuitbreaker.executeZonedHttpRequest
import io.dravoza.dna.core.js.PanamaInteractor
import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger
import io.dravoza.dna.core.utils.addPathSegment
import io.dravoza.dna.core.utils.loadBodyString
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody

@DnaBean
class TrackerInteractor(
    private val callFactory: Call.Factory,
    private val trackerHandler: TrackerHandler,
    private val delaySequence: Sequence<Long>,
    private val context: CoroutineContext,
    private val trackerPath: String,
    peerInfos: PeerIdNToken
) : PanamaInteractor, AutoCloseable {

    /**
     * Latest /sources job; both a new askPeer call and closeConnection cancel it.
     */
    private var askPeerRequest: Job? = null
    private var trackerConnectionRequest: Job? = null
    private var closeRequest: Job? = null
    /**
     * Media type given to every request body built in buildTrackerRequest.
     */
    private val JSON = MediaType.parse("application/json")

    /**
     * Built once from the peer token and added to the headers of every tracker request.
     */
    private val headers = mapOf(peerInfos.authHTTPHeaderFromPeerToken())

    /** Writes a debug message in the MISC scope with the "[DNA]" tag. */
    private fun logDebug(message: String) = Logger.d(LogScope.MISC, message)

    @JavascriptInterface
    fun askPeer(requestBody: String) {
        logDebug("[TRACKER] /sources $requestBody")
        // Cancelling first lets a newer /sources call replace one still running.
        askPeerRequest?.cancel()
        askPeerRequest = GlobalScope.launch(context) {

            // Reports String.length, which counts UTF-16 characters, not encoded bytes.
            trackerHandler.requestAttempt(requestBody.length)

            // The request is built in a lambda, so it runs inside the launched coroutine, where
            // buildTrackerRequest can read the coroutine context.
            callFactory.executeZonedHttpRequest(
                delaySequence,
                { buildTrackerRequest("/sources", headers, requestBody) },
                { response ->
                    logDebug("[TRACKER] /sources $response")

                    when (response.code()) {
                        200 -> {
                            val bodyString = response.loadBodyString()
                            logDebug("[TRACKER] /sources $bodyString")
                            trackerHandler.askPeerSuccess(bodyString)
                        }
                        // A 401 is reported as askPeerFailure and nothing is thrown, unlike codes
                        // not handled here.
                        401 -> {
                            //TODO check here if it's unauthorized
                            // (is this a result of invalid-token error http => 401 unauthorized ? shutdown DNA)
                            trackerHandler.askPeerFailure()
                        }
                        else -> {
                            // requestFailure is signalled before the exception leaves the response
                            // lambda, so the handler hears of it whatever the executor then does.
                            trackerHandler.requestFailure()
                            throw UnexpectedResponseCodeException(message = "$response -> requestBody: $requestBody")
                        }
                    }
                }
            )
        }
    }

    @JavascriptInterface
    fun createConnection(requestBody: String) {
        logDebug("[TRACKER] /init $requestBody")
        trackerConnectionRequest?.cancel()
        trackerConnectionRequest = GlobalScope.launch(context) {

            trackerHandler.requestAttempt(requestBody.length)

            callFactory.executeZonedHttpRequest(
                delaySequence,
                { buildTrackerRequest("/init", headers, requestBody) },
                { response ->
                    logDebug("[TRACKER] /init $response")

                    when (response.code()) {
                        200 -> {
                            val bodyString = response.loadBodyString()
                            logDebug("[TRACKER] /init $bodyString")
                            trackerHandler.connectionCreated(bodyString)
                        }
                        else -> {
                            // As in askPeer, every status except 200 counts as a request failure
                            // and throws.
                            trackerHandler.requestFailure()
                            throw UnexpectedResponseCodeException(
                                message = "$response -> requestBody: $requestBody"
                            )
                        }
                    }
                }
            )
        }
    }

    @JavascriptInterface
    fun closeConnection(requestBody: String) {
        logDebug("[TRACKER] /bye $requestBody")

        // Leaving the tracker supersedes a pending /sources lookup and any earlier /bye, but an
        // /init job keeps running.
        askPeerRequest?.cancel()
        closeRequest?.cancel()

        closeRequest = GlobalScope.launch(context) {

            trackerHandler.requestAttempt(requestBody.length)

            // emptySequence replaces delaySequence here, unlike in the other two endpoints.
            callFactory.executeZonedHttpRequest(
                emptySequence(),
                { buildTrackerRequest("/bye", headers, requestBody) },
                { response ->
                    when (response.code()) {
                        // Only a 400 throws; every other status, including 200, ends without a
                        // handler callback.
                        400 -> {
                            //TODO check here if it's outof_resources ? what to do ?
                            throw UnexpectedResponseCodeException(message = "$response -> requestBody: $requestBody")
                        }
                    }
                }
            )
        }
    }

    override fun name() = "TrackerInteractor"

    internal suspend fun buildTrackerRequest(
        segment: String,
        headers: Map<String, String>,
        body: String
    ): Request {
        // The !! throws a NullPointerException when the calling coroutine's context lacks a
        // DnaCoroutineContext element.
        val backendUrl = coroutineContext[DnaCoroutineContext]!!.backendUrl
        return Request.Builder()
            .post(RequestBody.create(JSON, body))
            .apply {
                // map runs only for its side effect; addHeader appends, so a name already present
                // is kept and repeated.
                headers.map { (key, value) ->
                    addHeader(key, value)
                }
            }
            .url(backendUrl.addPathSegment(trackerPath, segment))
            .build()
    }

    /**
     * Cancels all pending tracker jobs without notifying trackerHandler.
     */
    override fun close() {
        trackerConnectionRequest?.cancel()
        askPeerRequest?.cancel()
        closeRequest?.cancel()
    }

}

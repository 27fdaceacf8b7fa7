/*
 * Turns tracker events into JavaScript calls on the Panama object and hands each script to the
 * injected CallExecutor. Failure events send fixed constant scripts. Connection and ask-peer
 * responses pass the response body through encodeAndAppend as the single argument of the call.
 */
package io.dravoza.dna.core.tracker

import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.js.CallExecutor
import io.dravoza.dna.core.utils.encodeAndAppend

@DnaBean
class TrackerHandler (private val callExecutor: CallExecutor) {

    fun requestFailure() {
        callExecutor.execute(JS_TRACKER_REQUEST_FAILURE_EVENT)
    }

    fun requestAttempt(timeoutDuration: Int) {
        // timeoutDuration is inserted into the script as it stands; as an Int it can only become a
        // numeric literal.
        callExecutor.execute("Panama.trackerRequestAttempt($timeoutDuration);")
    }

    fun connectionCreated(responseBody: String) {
        callExecutor.execute(StringBuilder().apply {
            append("Panama.trackerConnectionCreated(")
            encodeAndAppend(responseBody)
            append(");")
        }.toString())
    }

    fun askPeerSuccess(responseBody: String) {
        callExecutor.execute(StringBuilder().apply {
            append("Panama.trackerAskPeerResponse(")
            encodeAndAppend(responseBody)
            append(");")
        }.toString())
    }

    fun askPeerFailure() {
        callExecutor.execute(JS_TRACKER_ASK_PEER_FAILURE)
    }

    companion object {
        private const val JS_TRACKER_REQUEST_FAILURE_EVENT = "Panama.trackerRequestFailure();"
        private const val JS_TRACKER_ASK_PEER_FAILURE = "Panama.trackerAskPeerFailure();"
    }

}

/*
 * Forwards resource-pressure signals from the watchers to script code: each method logs under the
 * WATCHDOG scope and then hands a fixed call on the Panama object to callExecutor. No method takes
 * arguments or returns a result.
 */
package io.dravoza.dna.core.monitoring

import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.js.CallExecutor
import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger

@DnaBean
class AdaptiveResourceHandler(private val callExecutor: CallExecutor) {

    fun suspendP2P() {
        Logger.d(LogScope.WATCHDOG) { "Enable P2P" }
        callExecutor.execute("Panama.suspendP2P();")
    }

    fun activeP2P() {
        Logger.d(LogScope.WATCHDOG) { "Disable P2P" }
        callExecutor.execute("Panama.activeP2P();")
    }

    fun p2pCacheHigh() {
        Logger.d(LogScope.WATCHDOG) { "P2PCacheHigh event" }
        callExecutor.execute("Panama.p2pCacheHigh();")
    }

    fun peerPoolHigh() {
        Logger.d(LogScope.WATCHDOG) { "PeerPoolHigh event" }
        callExecutor.execute("Panama.peerPoolHigh();")
    }
}

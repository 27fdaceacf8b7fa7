/*
 * Bridges a JavaScript readiness callback to the state machine. onReady requests RUNNING, and any
 * exception goes to the error aggregator instead of propagating back into the calling script.
 */
package io.dravoza.dna.core.context.state

import android.webkit.JavascriptInterface
import io.dravoza.dna.core.State
import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.error.ErrorAggregator
import io.dravoza.dna.core.js.PanamaInteractor

@DnaBean
class StateInteractor(private val stateManager: StateManager,
                      private val errorAggregator: ErrorAggregator) : PanamaInteractor {

    @JavascriptInterface
    @Suppress("UNUSED")
    fun onReady() {
        try {
            stateManager.updateState(State.RUNNING)
        } catch (e: Exception) {
            errorAggregator.error(e)
        }
    }

    override fun name() = "StateInteractor"
}

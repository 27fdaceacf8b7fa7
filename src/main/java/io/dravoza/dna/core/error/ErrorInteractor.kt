/*
 * Exposes error(message) to WebView JavaScript via @JavascriptInterface and hands each message to
 * ErrorAggregator.jsError; name() returns ErrorInteractor.
 */
package io.dravoza.dna.core.error

import android.webkit.JavascriptInterface

import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.js.PanamaInteractor

@DnaBean
internal class ErrorInteractor(private val errorAggregator: ErrorAggregator) : PanamaInteractor {
    @JavascriptInterface
    fun error(message: String) {
        errorAggregator.jsError(message)
    }

    override fun name(): String {
        return "ErrorInteractor"
    }
}

/*
 * Runs JavaScript in a WebView that is created and used only through a main-thread handler. The
 * page loads panama.js from the app's assets plus an inline script that calls Panama.createService
 * with the built configuration. The WebView's page callbacks move the shared state to LOADING or
 * LOADING_FAILED, and a finished page registers this interpreter with the call executor. Until
 * creation succeeds, and after close, calls find no WebView: interpretString then yields null and
 * postString does nothing.
 */
package io.dravoza.dna.core.js

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.AndroidRuntimeException
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import io.dravoza.dna.core.State
import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.context.state.StateManager
import io.dravoza.dna.core.error.ErrorAggregator
import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger
import io.dravoza.dna.core.utils.encodeAndAppend

import java.nio.charset.StandardCharsets
import java.util.concurrent.atomic.AtomicReference

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.withContext

@DnaBean
internal class WebViewJavaScriptInterpreter(private val callExecutor: CallExecutor,
                                            private val stateManager: StateManager,
                                            private val errorAggregator: ErrorAggregator,
                                            panamaConfigurationFactory: PanamaConfigurationFactory,
                                            context: Context,
                                            panamaInteractors: List<PanamaInteractor>
) : WebViewClient(), JavaScriptInterpreter {

    /**
     * Every WebView access is posted through this main-looper handler, because Android requires
     * WebView calls to happen on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Lets interpretString suspend its caller while its body runs on the main thread.
     */
    private val dispatcher = handler.asCoroutineDispatcher()
    /**
     * Written and cleared on the main thread but read atomically, so any thread sees either the
     * live WebView or null.
     */
    internal val webViewReference = AtomicReference<WebView?>(null)

    init {
        // The WebView is built later on the main thread, so webViewReference stays null until this
        // runs; postString and close skip their call while it is null, and interpretString returns
        // null.
        handler.post {
            try {
                val webView = WebView(context).apply {
                    settings.javaScriptEnabled = true
                    settings.cacheMode = WebSettings.LOAD_NO_CACHE
                    settings.setAppCachePath(BASE_URL)

                    // Routes this WebView's page start, finish and error callbacks to the
                    // overrides below.
                    webViewClient = this@WebViewJavaScriptInterpreter

                    // Interfaces are added before the page loads, so the inline script can reach
                    // each interactor under its name().
                    panamaInteractors.forEach {
                        addJavascriptInterface(it, it.name())
                    }

                    // The configuration JSON passes through encodeAndAppend between the literal
                    // call text.
                    val encodedPanamaConfiguration = StringBuilder().apply {
                        val arguments = panamaConfigurationFactory.build().toString()
                        append("Panama.createService(")
                        encodeAndAppend(arguments)
                        append(");")
                    }.toString()

                    val html = "<html>" +
                        "<head><title>Example Player Core</title>" +
                        "<script src=\"${BASE_URL}panama.js\" type=\"text/javascript\"></script>" +
                        "<script>$encodedPanamaConfiguration</script></head></html>"

                    // The asset base URL gives the page a file origin under android_asset.
                    loadDataWithBaseURL(BASE_URL, html, MIME_TYPE, ENCODING, null)

                }

                // The reference is published only after loading has started, so callers cannot
                // reach a half-configured WebView.
                webViewReference.set(webView)
            } catch (exception: AndroidRuntimeException) {
                stateManager.updateState(State.LOADING_FAILED)
                errorAggregator.error(exception)
            }
        }
    }

    override fun onPageFinished(webView: WebView, url: String) {
        // Registration waits until the page, including the Panama script, has finished loading.
        callExecutor.register(this)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        stateManager.updateState(State.LOADING)
    }

    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        // Only a failure during loading changes the state; every error is reported either way.
        if (stateManager.getCurrentState() == State.LOADING) {
            stateManager.updateState(State.LOADING_FAILED)
        }
        errorAggregator.error(Exception("[JS] DNA error: code [$errorCode], description [[$description]], $failingUrl"))
    }

    override suspend fun interpretString(call: String): String? =
        withContext(dispatcher) {
            // The continuation is resumed exactly once: from the evaluation callback on the main
            // thread, or at once with null when there is no WebView.
            suspendCoroutine<String?> { cont ->
                webViewReference.get()?.evaluateJavascript(call) { value ->
                    Logger.debug(LogScope.JS) { "[PA][CALL] interpretString -> Call: $call response:$value" }
                    // A JavaScript result of "null" is reported as a null string
                    if (value != null && value != "null") cont.resume(value) else cont.resume(null)
                } ?: cont.resume(null)
            }
        }

    override fun postString(call: String, resultCallback: ValueCallback<String>?) {
        handler.post {
            try {
                Logger.debug(LogScope.JS) { "[PA][CALL] postString -> Call: $call void:" + (null == resultCallback).toString() }
                // When there is no WebView, resultCallback is never invoked.
                webViewReference.get()?.evaluateJavascript(call, resultCallback)
            } catch (e: Exception) {
                // Exceptions are reported instead of being rethrown on the main thread.
                errorAggregator.error(e)
            }
        }
    }

    override fun interpretVoid(call: String) {
        // A call whose result is not needed, posted without a callback.
        postString(call, null)
    }

    override fun close() {
        handler.post {
            // Clearing the reference before destroy means later posts see null, and a second close
            // destroys nothing.
            webViewReference.getAndSet(null)?.destroy()
        }
    }

    companion object {
        private val ENCODING = StandardCharsets.UTF_8.name()
        private const val MIME_TYPE = "text/html"
        private const val BASE_URL = "file:///android_asset/"
    }
}

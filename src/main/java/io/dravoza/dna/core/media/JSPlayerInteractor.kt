/*
 * Exposes buffer-target and track-switch calls to WebView JavaScript. Each call blocks the calling
 * thread with runBlocking until the wrapped call finishes. Failures are sent to the error
 * aggregator instead of propagating back to the script.
 */
package io.dravoza.dna.core.media

import android.webkit.JavascriptInterface
import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.error.ErrorAggregator
import io.dravoza.dna.core.js.PanamaInteractor
import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger
import kotlinx.coroutines.runBlocking

@DnaBean
class JSPlayerInteractor(
    private val playerWrapper: PlayerWrapper,
    private val errorAggregator: ErrorAggregator,
    private val bitrateReporter: BitrateReporter
) : PanamaInteractor {

    override fun name(): String {
        return "PlayerInteractor"
    }

    @JavascriptInterface
    fun getBufferTarget() = runBlocking {
        try {
            playerWrapper.getBufferTarget()
        } catch (e: Throwable) {
            errorAggregator.error(e)
            0.0
        }
    }

    @JavascriptInterface
    fun onTrackSwitched(bitrate: Double) = runBlocking {
        try {
            Logger.d(LogScope.MEDIA) { "Track switched -> ${bitrate}bps" }
            // These bitrates are what the reporter later averages for its stats and traffic
            // payloads.
            bitrateReporter.update(bitrate)
        } catch (e: Exception) {
            errorAggregator.error(e)
        }
    }

    @JavascriptInterface
    fun setBufferTarget(bufferTarget: Double) = runBlocking {
        try {
            Logger.d(LogScope.MEDIA) { "[BUFFER] BufferTarget -> $bufferTarget" }
            playerWrapper.setBufferTarget(bufferTarget)
        } catch (e: Exception) {
            // Only Exception is caught here and in onTrackSwitched, unlike the Throwable catch in
            // getBufferTarget.
            errorAggregator.error(e)
        }
    }
}

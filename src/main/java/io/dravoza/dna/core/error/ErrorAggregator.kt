/*
 * Catches, classifies and counts errors from native code and page scripts, then writes the counts
 * into a stats payload. Native throwables enter through execute or error, pass a cancellation
 * filter, and processException either bumps a network counter or bumps the runtime counter, logs
 * the error and forwards it to the replaceable errorFunnel. Script errors arrive through jsError
 * instead. appendStatsAnalytics reads every counter through getAndReset into a nested payload
 * object with a network sub-object.
 */
package io.dravoza.dna.core.error

import io.dravoza.dna.core.analytics.AnalyticsReporter
import io.dravoza.dna.core.context.config.Configurations
import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger
import io.dravoza.dna.core.utils.getAndReset
import io.dravoza.dna.core.utils.getOrInsertJSONObject
import io.dravoza.dna.core.utils.increment

import java.io.EOFException
import java.io.IOException
import java.net.ProtocolException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

import javax.net.ssl.SSLException

import org.json.JSONObject

class ErrorAggregator(defaultErrorFunnel: ErrorFunnel = DefaultErrorFunnel()) : AnalyticsReporter {

    /**
     * Can be replaced after construction; each forwarding call uses whichever funnel is set at
     * that moment.
     */
    internal var errorFunnel: ErrorFunnel = defaultErrorFunnel

    internal val jsErrorCount = AtomicInteger(0)
    internal val runtimeErrorCount = AtomicInteger(0)
    internal val ioErrorCount = AtomicInteger(0)
    internal val socketErrorCount = AtomicInteger(0)
    internal val protocolErrorCount = AtomicInteger(0)
    internal val dnsErrorCount = AtomicInteger(0)
    internal val invalidContentErrorCount = AtomicInteger(0)
    internal val timeoutErrorCount = AtomicInteger(0)
    internal val sslErrorCount = AtomicInteger(0)

    /**
     * Seeded from the configuration default; setEnableJsFunnel changes it at runtime, and only
     * jsError reads it.
     */
    private val enableJsFunnel = AtomicBoolean(Configurations.ERROR_FUNNEL_ENABLE_JS.defaultValue)

    /**
     * Runs block and sends any caught Exception through errorBlock, which is the identity by
     * default or can wrap it, for example into a DnaException with details, before it reaches
     * error. Throwables that are not Exceptions propagate to the caller.
     */
    fun execute(errorBlock: (Exception) -> Exception = { e -> e }, block: () -> Unit) {
        try {
            block()
        } catch (e: Exception) {
            error(
                    errorBlock(e)
            )
        }
    }

    private fun processException(e: Throwable) {
        when (e) {
            is DnaException -> {
                val cause = e.cause
                // A DnaException wrapping an IOException is only counted as a network error: it is
                // neither logged nor sent to the funnel.
                if (cause is IOException) {
                    processIOException(cause)
                } else {
                    Logger.e(e.message ?: "$e", LogScope.MISC, e)
                    runtimeErrorCount.increment()
                    errorFunnel.sendDnaException(e)
                }
            }
            is IOException -> processIOException(e)
            else -> {
                Logger.e(e.message ?: "$e", LogScope.MISC, e)
                runtimeErrorCount.increment()
                errorFunnel.sendException(e)
            }
        }
    }

    /**
     * SocketTimeoutException extends InterruptedIOException, not SocketException, so the timeout
     * branch is still reachable despite coming after the socket branch.
     */
    private fun processIOException(e: IOException) {
        when (e) {
            is SocketException -> socketErrorCount.increment()
            is SocketTimeoutException -> timeoutErrorCount.increment()
            is UnknownHostException -> dnsErrorCount.increment()
            is SSLException -> sslErrorCount.increment()
            is ProtocolException -> protocolErrorCount.increment()
            else -> {
                // An IOException whose cause is an EOFException counts as invalid content; any
                // other unmatched IOException falls into ioErrorCount.
                if (e.cause is EOFException) {
                    invalidContentErrorCount.increment()
                } else {
                    ioErrorCount.increment()
                }
            }
        }
    }

    override fun appendStatsAnalytics(statsPayload: JSONObject) {
        // The two top-level counts and the network object are written into the object returned
        // here, each value taken through getAndReset.
        val native = statsPayload.getOrInsertJSONObject("native", "exceptions")

        native.put("jsErrorCount", jsErrorCount.getAndReset())
        native.put("runtimeErrorCount", runtimeErrorCount.getAndReset())

        native.getOrInsertJSONObject("network").apply {
            put("socketErrorCount", socketErrorCount.getAndReset())
            put("protocolErrorCount", protocolErrorCount.getAndReset())
            put("sslErrorCount", sslErrorCount.getAndReset())
            put("timeoutErrorCount", timeoutErrorCount.getAndReset())
            put("dnsErrorCount", dnsErrorCount.getAndReset())
            put("invalidContentErrorCount", invalidContentErrorCount.getAndReset())
            put("ioErrorCount", ioErrorCount.getAndReset())
        }
    }

    fun error(throwable: Throwable) {
        // Cancellation, whether direct or as the immediate cause, returns before any counting,
        // logging or forwarding; deeper causes are not inspected.
        if (throwable is CancellationException || throwable.cause is CancellationException) return
        processException(throwable)
    }

    fun jsError(message: String) {
        jsErrorCount.increment()
        // The message is wrapped in an Exception so the funnel has a throwable to send; the
        // counter rises even when forwarding is switched off.
        val e = Exception("JSError: $message")
        Logger.e(e.message ?: "$e", LogScope.MISC)
        if (enableJsFunnel.get()) {
            errorFunnel.sendException(e)
        }
    }

    fun setEnableJsFunnel(enable: Boolean) = enableJsFunnel.set(enable)
}

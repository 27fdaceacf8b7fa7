/*
 * Subclasses supply a JSON body, and the base class turns it into a POST to a path under the data
 * URL held in the caller's coroutine context. It adds one auth header, logs the request, and sends
 * it in the background with the given retry delays. Every send runs under one supervisor job, so
 * close stops all pending sends.
 */
package io.dravoza.dna.core.analytics

import io.dravoza.dna.core.context.DnaCoroutineContext
import io.dravoza.dna.core.http.circuitbreaker.UnexpectedResponseCodeException
import io.dravoza.dna.core.http.circuitbreaker.executeHttpRequest
import io.dravoza.dna.core.log.LogLevel
import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger
import io.dravoza.dna.core.log.QALogging
import io.dravoza.dna.core.utils.addPathSegment
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import java.net.HttpURLConnection
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

abstract class Analytics(
    private val context : CoroutineContext,
    private val callFactory: Call.Factory,
    private val retryDelaySequence: Sequence<Long>,
    private val targetPath: String,
    private val authHeader : Pair<String, String>
) : AutoCloseable {

    /**
     * Parent of every launched send; as a SupervisorJob it keeps one failed send from cancelling
     * the rest, and after close any new send starts already cancelled.
     */
    private val supervisor: Job = SupervisorJob()

    internal suspend fun buildAnalyticsRequest() : Request {
        val bodyString = buildRequestBody().toString()
        // The caller's coroutine context must carry a DnaCoroutineContext, otherwise this throws
        // before any request is built.
        val url = coroutineContext[DnaCoroutineContext.Key]!!.dataUrl
            .addPathSegment(targetPath)

        Logger.d(LogScope.ANALYTICS) { "Analytics payload -> targetUrl:$targetPath requestBody:$bodyString" }

        return Request.Builder()
            .post(RequestBody.create(JSON, bodyString))
            .addHeader(authHeader.first, authHeader.second)
            .url(url)
            .build()
            .also {
                Logger.d(LogScope.ANALYTICS) { "Analytics request -> $it" }
                QALogging.Analytics.logAnalytics(this, it)
            }
    }

    override fun close() {
        supervisor.cancel()
    }

    protected abstract suspend fun buildRequestBody() : JSONObject

    open suspend fun send() {
        // Any failure while building, including a missing context element or an exception from
        // buildRequestBody, is dropped here and nothing is sent.
        runCatching {
            buildAnalyticsRequest()
        }.onSuccess { request ->
            GlobalScope.launch(context + supervisor) {
                callFactory.executeHttpRequest(
                    retryDelaySequence,
                    request
                ) { response ->
                    Logger.d(LogScope.ANALYTICS) { "Analytics response $response" }
                    // Timeout and server-side error codes are reported as failures
                    when (response.code()) {
                        // Any other code, such as 404 or 400, passes through the handler without
                        // error.
                        HttpURLConnection.HTTP_CLIENT_TIMEOUT,
                        HttpURLConnection.HTTP_INTERNAL_ERROR,
                        HttpURLConnection.HTTP_UNAVAILABLE,
                        HttpURLConnection.HTTP_GATEWAY_TIMEOUT ->
                            throw UnexpectedResponseCodeException("Analytics Request failed with response code ${response.code()}")
                    }
                }
            }
        }
    }

    companion object{
        @JvmStatic
        val JSON = MediaType.parse("application/json")
    }
}

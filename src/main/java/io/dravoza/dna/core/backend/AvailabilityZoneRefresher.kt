/*
 * Periodically asks the router for this client's availability zone and stores the parsed result in
 * the DnaCoroutineContext of the running coroutine. start launches a background job on the
 * constructor's context, and close cancels it. Each refresh builds a POST request with the key and
 * content id and sends it through executeHttpRequest with the delay sequence. A non-200 code or an
 * unparseable body becomes an exception, and the context is updated only when a result comes back.
 */
package io.dravoza.dna.core.backend

import io.dravoza.dna.core.analytics.Ticker
import io.dravoza.dna.core.context.DnaCoroutineContext
import io.dravoza.dna.core.context.bean.AutoStartable
import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.context.loader.JSON
import io.dravoza.dna.core.context.loader.parseAvailabilityZone
import io.dravoza.dna.core.http.circuitbreaker.InvalidResponseBodyException
import io.dravoza.dna.core.http.circuitbreaker.UnexpectedResponseCodeException
import io.dravoza.dna.core.http.circuitbreaker.executeHttpRequest
import io.dravoza.dna.core.utils.addPathSegment
import io.dravoza.dna.core.utils.loadBodyString
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

@DnaBean
class AvailabilityZoneRefresher(
    private val callFactory: Call.Factory,
    private val ticker: Ticker,
    private val delaySequence: Sequence<Long>,
    private val dravozaKey: String,
    private val contentId: String,
    private val context: CoroutineContext
) : AutoCloseable, AutoStartable {
    /**
     * Stays null until start runs, so calling close before start does nothing.
     */
    private var refresherJob: Job? = null

    override fun close() {
        refresherJob?.cancel()
    }

    internal suspend fun refreshAvailabilityZone() {
        val request = buildAvailabilityZoneRequest(dravozaKey, contentId)

        // When getOrNull yields null, the stored zone is left unchanged and nothing is thrown to
        // the caller.
        callFactory.executeHttpRequest(delaySequence, request, {
            if (it.code() != 200)
                throw UnexpectedResponseCodeException(message = it.toString())
            val body = it.loadBodyString()
            try {
                parseAvailabilityZone(JSONObject(body))
            } catch (e: Exception) {
                // Keeps the raw body in the message so a bad payload can be inspected.
                throw InvalidResponseBodyException(message = "$it, body=$body", cause = e)
            }
        })
            .getOrNull()?.let {
                // Looks up DnaCoroutineContext in the calling coroutine; if that element is
                // absent, the parsed zone is dropped.
                coroutineContext[DnaCoroutineContext]?.updateAvailabilityZone(it)
            }
    }

    // Refreshes the zone on every tick while the job is active and the ticker has more ticks
    internal fun refreshJob() = GlobalScope.launch(context) {
        // The first tick and refresh run before any hasNext check, so at least one refresh is
        // attempted.
        ticker.tick()
        refreshAvailabilityZone()
        while (isActive && ticker.hasNext()) {
            ticker.tick()
            refreshAvailabilityZone()
        }
    }

    override fun start() {
        // Each call launches a new job and keeps only the latest one for close to cancel.
        refresherJob = refreshJob()
    }
}

/**
 * Suspends only to read routerUrl from the caller's DnaCoroutineContext; the !! throws when that
 * element is missing.
 */
suspend fun buildAvailabilityZoneRequest(dravozaKey: String, contentId: String) =
    Request
        .Builder()
        .post(
            RequestBody.create(
                JSON,
                JSONObject()
                    .put("dravozaKey", dravozaKey)
                    .put("content", contentId)
                    .toString()
            )
        )
        .url(coroutineContext[DnaCoroutineContext]!!.routerUrl.addPathSegment("router/az"))
        .build()

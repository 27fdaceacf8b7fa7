/*
 * OkHttp interceptor that times each request from just before proceed(). It wraps the response
 * body so the bandwidth meter receives the bytes and duration when the body's source is closed.
 * Wrapping happens only when the response succeeded, has a body, the state manager reports an
 * error state and the URL is a segment URL. Every other response passes through unchanged.
 */
package io.dravoza.dna.core.http.bandwidth

import io.dravoza.dna.core.context.config.StreamFormat
import io.dravoza.dna.core.context.state.StateManager
import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger
import io.dravoza.dna.core.utils.Clock
import io.dravoza.dna.core.utils.SystemClock
import okhttp3.Interceptor
import okhttp3.Response

class BandwidthNetworkInterceptor(private val stateManager: StateManager,
                                  private val bandwidthMeter: BandwidthMeter,
                                  private val streamFormat: StreamFormat,
                                  private val clock: Clock = SystemClock
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // Taken before proceed(), so the measured time includes waiting for the server as well as
        // reading the body.
        val startTime = clock.currentTimeMillis()
        val request = chain.request()
        val response: Response = chain.proceed(request)

        try {
            val responseBody = response.body()

            if (!response.isSuccessful || responseBody == null || !stateManager.isInError || !streamFormat.isSegmentUrl(request.url())) {
                return response
            }

            return response.newBuilder()
                    .body(ForwardingResponseBody(responseBody, bandwidthMeter, startTime, clock))
                    .build()

        } catch (e: Exception) {
            Logger.warn(e, LogScope.HTTP)
        }
        return response

    }
}

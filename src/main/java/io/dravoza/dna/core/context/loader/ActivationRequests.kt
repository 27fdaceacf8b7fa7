/*
 * Builds and sends the SDK's startup calls to the distributor backend: activation rules, injected
 * configuration and availability zone. Each call pairs an endless retry sequence with a request
 * and a response handler. The handler parses a 200 body into an object and throws on any other
 * code, and getOrThrow then unwraps the returned Result. The request builders read backendUrl from
 * the calling coroutine's DnaCoroutineContext element, so they must run inside a coroutine that
 * carries it. The availability zone is stored in that same context element instead of being
 * returned.
 */
package io.dravoza.dna.core.context.loader

import android.os.Build
import io.dravoza.dna.core.backend.buildAvailabilityZoneRequest
import io.dravoza.dna.core.context.DnaCoroutineContext
import io.dravoza.dna.core.context.config.SessionInformation
import io.dravoza.dna.core.http.circuitbreaker.InvalidResponseBodyException
import io.dravoza.dna.core.http.circuitbreaker.UnexpectedResponseCodeException
import io.dravoza.dna.core.http.circuitbreaker.endlessSequence
import io.dravoza.dna.core.http.circuitbreaker.executeHttpRequest
import io.dravoza.dna.core.http.circuitbreaker.executeZonedHttpRequest
import io.dravoza.dna.core.State
import io.dravoza.dna.core.utils.addPathSegment
import io.dravoza.dna.core.utils.loadBodyString
import kotlin.coroutines.coroutineContext
import okhttp3.Call
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject

/**
 * JSON media type shared by both POST bodies built below.
 */
internal val JSON = MediaType.parse("application/json")

/**
 * Returns the parsed activation rules or throws. A 401 and a 403 map to ActivationException with
 * different State values, so a caller can tell an invalid key from refused access; any other
 * non-200 code becomes UnexpectedResponseCodeException.
 */
internal suspend fun activatorRequest(httpCallFactory: Call.Factory, information: SessionInformation): ActivationRules {
    val retrySequence = endlessSequence(10000L, 300000L, 2.0, 2.4)

    return httpCallFactory.executeZonedHttpRequest(
        retrySequence,
        {
            // Passed as a suspend lambda rather than a ready Request, so the retry helper decides
            // when the request is built.
            buildActivationRequest(information)
        },
        { response ->
            when {
                response.code() == 200 -> {
                    val bodyContent = response.loadBodyString()
                    try {
                        // Any failure here, whether malformed JSON or a missing field, is rethrown
                        // as InvalidResponseBodyException carrying the response line and the raw
                        // body.
                        parseActivationRules(JSONObject(bodyContent))
                    } catch (e: Exception) {
                        throw InvalidResponseBodyException(message = response.toString() + ", body=" + bodyContent, cause = e)
                    }
                }
                response.code() == 401 -> throw ActivationException(
                    State.INVALID_DRAVOZA_KEY,
                    "You dravozaKey is not valid, Please contact the support"
                )
                response.code() == 403 -> throw ActivationException(
                    State.UNAUTHORISED_DRAVOZA_KEY,
                    "Access denied to dravoza services"
                )
                else -> throw UnexpectedResponseCodeException(message = response.toString())
            }
        }
    ).getOrThrow()
}

/**
 * POSTs to distributor/v1/config/native. The body holds the session's key, bundle, property and
 * content id, plus a nested deviceInfo object describing OS level, ABI and device.
 */
internal suspend fun buildActivationRequest(information: SessionInformation): Request {
    val deviceInfos = JSONObject()
        .put("osName", "android")
        .put("osVersion", Build.VERSION.SDK_INT.toString())
        .put("arch", Build.CPU_ABI)
        .put("model", "${Build.MODEL}-${Build.MANUFACTURER}")
        .put("sdkVersion", "3.21.0")

    val requestBody = JSONObject()
        .put("dravozaKey", information.dravozaKey)
        .put("bundleId", information.bundleId)
        .put("property", information.property)
        .put("content", information.media.contentId)
        .put("deviceInfo", deviceInfos)
        .toString()

    // The !! throws NullPointerException when the coroutine has no DnaCoroutineContext element.
    val backendUrl = coroutineContext[DnaCoroutineContext.Key]!!.backendUrl

    val url = backendUrl
        .addPathSegment("distributor/v1/config/native")

    return Request.Builder()
        .post(RequestBody.create(JSON, requestBody))
        .url(url)
        .build()
}

/**
 * Same shape as buildActivationRequest, but it targets injectedConf2, lists loaded module versions
 * and adds an auth header taken from the peer token.
 */
internal suspend fun buildInjectedConfRequest(information: SessionInformation): Request {
    val loadedModules = JSONObject()
        .put("and-sdk", "3.21.0")
        .put("peer-agent", "5.27.0")
    val requestBody = JSONObject()
        .put("dravozaKey", information.dravozaKey)
        .put("deviceFamily", "android")
        .put("content", information.media.contentId)
        .put("property", information.property)
        .put("device", "${Build.MODEL}-${Build.MANUFACTURER}")
        .put("modules", loadedModules)
        .toString()

    val backendUrl = coroutineContext[DnaCoroutineContext.Key]!!.backendUrl

    val url = backendUrl
        .addPathSegment("distributor/v1/injectedConf2")

    return Request.Builder()
        .post(RequestBody.create(JSON, requestBody))
        .apply {
            // The Pair's first value is the header name and its second the header value.
            val authHeader = information.peerInfos.authHTTPHeaderFromPeerToken()
            addHeader(authHeader.first, authHeader.second)
        }
        .url(url)
        .build()
}

/**
 * Only 200 is accepted. Unlike activatorRequest, there is no separate handling of 401 or 403, so
 * every other code ends as UnexpectedResponseCodeException.
 */
internal suspend fun injectedConfRequest(httpCallFactory: Call.Factory, information: SessionInformation): InjectedConf {
    val retrySequence = endlessSequence(10000L, 300000L, 2.0, 2.4)

    return httpCallFactory.executeZonedHttpRequest(
        retrySequence,
        {
            buildInjectedConfRequest(information)
        },
        { response ->
            when {
                response.code() == 200 -> {
                    val bodyContent = response.loadBodyString()
                    try {
                        parseInjectedConf(JSONObject(bodyContent))
                    } catch (e: Exception) {
                        throw InvalidResponseBodyException(message = response.toString() + ", body=" + bodyContent, cause = e)
                    }
                }
                else -> throw UnexpectedResponseCodeException(message = response.toString())
            }
        }
    ).getOrThrow()
}

internal suspend fun loadAvailabilityZone(httpCallFactory: Call.Factory, information: SessionInformation) {
    val retrySequence = endlessSequence(10000L, 300000L, 2.0, 2.4)
    // Built once up front and passed as a finished Request, unlike the other two calls, which pass
    // builder lambdas.
    val request = buildAvailabilityZoneRequest(information.dravozaKey, information.media.contentId)

    val result = httpCallFactory.executeHttpRequest(
        retrySequence,
        request,
        { response ->
            when {
                response.code() == 200 -> {
                    val bodyContent = response.loadBodyString()
                    try {
                        parseAvailabilityZone(JSONObject(bodyContent))
                    } catch (e: Exception) {
                        throw InvalidResponseBodyException(message = response.toString() + ", body=" + bodyContent, cause = e)
                    }
                }
                else -> throw UnexpectedResponseCodeException(message = response.toString())
            }
        }
    )

    // A nullable lookup, unlike the !! in the builders, so a missing context element does not
    // throw here.
    val dnaCoroutineContext = coroutineContext[DnaCoroutineContext.Key]

    // The result is only unwrapped when there is a context to update
    if (dnaCoroutineContext != null) {
        dnaCoroutineContext.updateAvailabilityZone(result.getOrThrow())
    }
}

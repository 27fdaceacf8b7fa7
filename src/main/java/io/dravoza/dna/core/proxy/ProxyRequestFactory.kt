/*
 * Turns incoming ProxyRequests into OkHttp GET requests aimed at URLs that TargetUrlManager
 * forges, copying the client headers across after filtering them.
 */
package io.dravoza.dna.core.proxy

import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.logger
import io.dravoza.dna.core.proxy.server.ProxyRequest
import io.dravoza.dna.core.utils.HttpHeaderValidator
import okhttp3.Headers
import okhttp3.Request

class ProxyRequestFactory(
    private val targetUrlManager: TargetUrlManager
) {

    /**
     * Copies each header that passes both HttpHeaderValidator checks. An entry that OkHttp rejects
     * as an invalid name or value is logged and skipped, so the remaining headers still go
     * through.
     */
    private fun mapHeaders(map: Map<String, String>): Headers {
        val headers = Headers.Builder()
        map.keys.forEach { headerName ->
            map[headerName]?.let {
                try {
                    headers.run {
                        if (HttpHeaderValidator.isNotHost(headerName) && HttpHeaderValidator.isNotAcceptEncoding(headerName)) {
                            add(headerName, it)
                        }
                    }
                } catch (e: Exception) {
                    logger.w(scope = arrayOf(LogScope.PROXY), throwable = e) { "Header $headerName value invalid $it" }
                }
            }
        }
        return headers.build()
    }

    /**
     * Differs from buildRegularRequest only in using forgeManifestTargetUrl to build the target.
     */
    fun buildManifestRequest(request: ProxyRequest): okhttp3.Request {
        val targetUrl = targetUrlManager.forgeManifestTargetUrl(request.uri, request.queryParameterString)
        val headers = mapHeaders(request.headers)
        return Request.Builder()
            .get()
            .url(targetUrl)
            .headers(headers)
            .build()
    }

    /**
     * FallbackSegmentProxyEndpoint calls this, and the URL comes from forgeTargetUrl.
     */
    fun buildRegularRequest(request: ProxyRequest): okhttp3.Request {
        val targetUrl = targetUrlManager.forgeTargetUrl(request.uri, request.queryParameterString)
        val headers = mapHeaders(request.headers)
        return Request.Builder()
            .get()
            .url(targetUrl)
            .headers(headers)
            .build()
    }

}

/*
 * Answers a proxied request by sending a redirect to a target URL that TargetUrlManager builds
 * from the request URI and query string, keeping the request's keep-alive setting.
 */
package io.dravoza.dna.core.proxy

import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.logger
import io.dravoza.dna.core.proxy.server.ProxyRequest
import io.dravoza.dna.core.proxy.server.keepAlive
import io.dravoza.dna.core.proxy.server.redirect
import java.io.OutputStream

class DefaultProxyRequestForwarder(
    private val targetUrlManager: TargetUrlManager
) : ProxyRequestForwarder {

    override suspend fun execute(request: ProxyRequest, stream: OutputStream): Boolean {
        val targetUrl: String = targetUrlManager.forgeTargetUrl(request.uri, request.queryParameterString).toString()
        logger.i(scope = arrayOf(LogScope.HTTP, LogScope.PROXY)) { "Redirecting request ${request.uri} ===> $targetUrl" }
        // Returns whatever redirect reports about the write; no upstream fetch is made here.
        return stream.redirect(request.keepAlive(), targetUrl)
    }
}

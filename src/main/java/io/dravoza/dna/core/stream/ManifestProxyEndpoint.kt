/*
 * Proxies requests whose URL the stream format marks as a manifest. It builds the upstream
 * request, awaits it, and forwards any non-2xx response unchanged. Otherwise it passes the body to
 * ManifestService and sends the returned text with the upstream status and headers.
 */
package io.dravoza.dna.core.stream

import io.dravoza.dna.core.context.config.StreamFormat
import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger
import io.dravoza.dna.core.proxy.ProxyEndpoint
import io.dravoza.dna.core.proxy.ProxyRequestFactory
import io.dravoza.dna.core.proxy.TargetUrlManager
import io.dravoza.dna.core.proxy.server.ProxyRequest
import io.dravoza.dna.core.proxy.server.keepAlive
import io.dravoza.dna.core.proxy.server.sendText
import io.dravoza.dna.core.utils.await
import java.io.OutputStream
import okhttp3.Call

internal class ManifestProxyEndpoint(
  private val callFactory: Call.Factory,
  private val manifestService: ManifestService,
  private val proxyRequestFactory: ProxyRequestFactory,
  private val targetUrlManager: TargetUrlManager,
  private val streamFormat: StreamFormat
) : ProxyEndpoint {

  override fun accept(url: String): Boolean = streamFormat.isManifestUrl(url)

  override suspend fun execute(request: ProxyRequest, stream: OutputStream): Boolean {
    val proxyOkHttpRequest = proxyRequestFactory.buildManifestRequest(request)
    val call = callFactory.newCall(proxyOkHttpRequest)
    // The log text is only built when DEBUG is on.
    Logger.d(LogScope.HTTP) { "Request -> " + call.request() }

    // A failed call rethrows here, so nothing is written to the client stream.
    val response = call.await().getOrThrow()
    if (response.code !in 200..299) {
      return response.run { stream.sendText(request.keepAlive(), code, headers, mediaType, body) }
    }
    val mainManifest = targetUrlManager.isMainManifest(proxyOkHttpRequest.url())

    // Only a main manifest whose final URL differs from the requested one is re-pointed in
    // targetUrlManager. That final URL then becomes the base URL for loading. A playlist always
    // uses the requested URL, even after a redirect.
    val updatedUrl = if (mainManifest && proxyOkHttpRequest.url() != response.url) {
      targetUrlManager.redirectMainManifestUrl(response.url)
      response.url
    } else proxyOkHttpRequest.url()

    // With no body, contentBody is null and sendText sends an empty body with content-length 0.
    val contentBody = response.body?.let {
      if (!mainManifest)
        manifestService.loadPlaylistManifest(updatedUrl, it)
      else
        manifestService.loadMainManifest(updatedUrl, it)
    }
    // Upstream headers pass through, but content-length is recomputed from the rewritten text
    // because the header filter drops the upstream value.
    return stream.sendText(request.keepAlive(), response.code, response.headers, response.mediaType, contentBody)
  }
}

/*
 * Builds the upstream URLs for proxied requests from a request path and its raw query string. If
 * the query carries a dnaOrigin parameter, its decoded value supplies the scheme, host and port,
 * and the parameter is removed from the query. Otherwise the scheme, host and port last recorded
 * for a manifest are used. Manifest requests go through forgeManifestTargetUrl, which records
 * them. After redirectMainManifestUrl, later paths also get the redirect's extra path suffix
 * added.
 */
package io.dravoza.dna.core.proxy

import io.dravoza.dna.core.log.LogLevel
import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger
import okhttp3.HttpUrl
import java.net.URLDecoder

class TargetUrlManager(mainManifestUri: HttpUrl) {

    /**
     * Group 1 is the raw, still percent-encoded origin value, up to the next '&' or the end of the
     * query.
     */
    private val originRegex = """dnaOrigin=([^&]*)""".toRegex()
    /**
     * Null until a redirect keeps the old manifest path as a prefix; it then holds "%s" followed
     * by the extra suffix.
     */
    private var pathTemplate: String? = null
    private var mainManifestUri: HttpUrl = mainManifestUri
    private var lastManifestSeenScheme: String = mainManifestUri.scheme()
    private var lastManifestSeenHost: String = mainManifestUri.host()
    private var lastManifestSeenPort: Int = mainManifestUri.port()

    private fun decodeUrl(text: String): String =
            URLDecoder.decode(text, "UTF-8")

    /**
     * Records the built URL's scheme, host and port, so later requests without a dnaOrigin go to
     * the same server.
     */
    fun forgeManifestTargetUrl(path: String, queryParams: String?): HttpUrl =
            forgeTargetUrl(path, queryParams)
                    .also {
                        lastManifestSeenScheme = it.scheme()
                        lastManifestSeenHost = it.host()
                        lastManifestSeenPort = it.port()
                    }

    fun forgeTargetUrl(path: String, queryParams: String?): HttpUrl {

        var currentQueryParams = queryParams ?: ""

        val match: MatchResult? = originRegex.find(currentQueryParams)
        val group: MatchGroup? = match?.groups?.get(1)

        // With "a=1&dnaOrigin=http%3A%2F%2Fcdn" the whole "&dnaOrigin=..." is removed, leaving
        // "a=1". A match at index 0 has no preceding '&' because the offset -1 fails
        // regionMatches, so only "dnaOrigin=..." goes.
        val urlBuilder = if (match != null && group != null) {
            // Strip the origin parameter (and its leading '&' if any) from the query
            if(currentQueryParams.regionMatches(match.range.first - 1, "&", 0, 1)) {
                currentQueryParams = currentQueryParams.removeRange(match.range.first - 1, match.range.last + 1)
            } else {
                currentQueryParams = currentQueryParams.removeRange(match.range.first, match.range.last + 1)
            }
            HttpUrl.parse(decodeUrl(group.value))?.newBuilder()
                    ?: throw Exception("Cannot parse moved origin")
        } else {
            HttpUrl.Builder()
                    .scheme(lastManifestSeenScheme)
                    .host(lastManifestSeenHost)
                    .port(lastManifestSeenPort)
        }

        // With template "%s/abc" and path "/seg.ts" the forged path is "/seg.ts/abc".
        val forgingPath = pathTemplate?.let { template -> template.format(path) } ?: path
        urlBuilder.encodedPath(forgingPath)
        if (currentQueryParams.isNotBlank()) {
            // A leading '&' remains when dnaOrigin came first, as in "dnaOrigin=x&b=2", which
            // becomes "&b=2".
            val cleanedQueryParams = if(currentQueryParams[0] == '&' || currentQueryParams[0] == '?') {
                currentQueryParams.substring(1)
            } else {
                currentQueryParams
            }
            urlBuilder.encodedQuery(cleanedQueryParams)
        }

        return urlBuilder.build()
    }

    fun isMainManifest(httpUrl: HttpUrl): Boolean =
         mainManifestUri == httpUrl


    fun redirectMainManifestUrl(finalRequestUrl: HttpUrl) {

        Logger.d(LogScope.PROXY, "[MANIFEST] Manifest redirection -> $mainManifestUri $finalRequestUrl")
        val newPath = finalRequestUrl.encodedPath()
            // If the redirected path does not extend the old one, any earlier template is kept
            // unchanged.
            if (newPath.startsWith(mainManifestUri.encodedPath())) {
                // Percent signs left in the path are doubled so String.format keeps them.
                pathTemplate = "%s" + newPath.removePrefix(mainManifestUri.encodedPath()).replace("%", "%%")
            }
            mainManifestUri = finalRequestUrl
            lastManifestSeenScheme = finalRequestUrl.scheme()
            lastManifestSeenHost = mainManifestUri.host()
            lastManifestSeenPort = mainManifestUri.port()
    }
}

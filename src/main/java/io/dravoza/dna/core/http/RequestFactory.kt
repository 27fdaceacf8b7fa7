/*
 * Builds OkHttp GET requests from a URL string and a JSON object of header name/value pairs.
 * buildGetRequest parses the URL first. buildHeaders then copies the JSON entries that
 * HttpHeaderValidator.isNotHost accepts. Finally it sets the host header from the parsed URL, so
 * the request's host header always matches its URL.
 */
package io.dravoza.dna.core.http

import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger
import io.dravoza.dna.core.utils.HttpHeaderValidator
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.Request
import org.json.JSONObject

@DnaBean
class RequestFactory {

    private fun buildHeaders(headersJson: String, url: HttpUrl): Headers {

        val headersBuilder = Headers.Builder()

        // A blank string skips parsing entirely, but the host header is still set below.
        if (!headersJson.isBlank()) {
            try {
                val headersJsonObject = JSONObject(headersJson)
                val keys = headersJsonObject.keys()

                while (keys.hasNext()) {
                    val key = keys.next()
                    if (key != null && HttpHeaderValidator.isNotHost(key)) {
                        headersBuilder.add(key, headersJsonObject.getString(key))
                    }
                }
            } catch (t: Throwable) {
                Logger.warn("Impossible to parse headers [$headersJson]", t, LogScope.HTTP)
            }
        }

        // set the host header from the url's host
        headersBuilder.set("host", url.host())

        return headersBuilder.build()
    }

    fun buildGetRequest(url: String, encodedHeaders: String): Request {
        // HttpUrl.parse returns null for a URL it cannot parse, so such input throws
        // NullPointerException here.
        val httpUrl = HttpUrl.parse(url)!!

        return Request.Builder()
                .get()
                .url(httpUrl)
                .headers(buildHeaders(encodedHeaders, httpUrl))
                .build()
    }
}

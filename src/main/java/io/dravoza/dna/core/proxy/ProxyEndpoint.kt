/*
 * Contract for a proxy handler: accept tests a URL, and execute writes the response to the stream.
 */
package io.dravoza.dna.core.proxy

import io.dravoza.dna.core.proxy.server.ProxyRequest
import java.io.OutputStream

interface ProxyEndpoint {
    fun accept(url: String): Boolean

    suspend fun execute(
        request: ProxyRequest,
        stream: OutputStream
    ): Boolean
}

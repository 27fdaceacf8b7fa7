/*
 * Contract for answering a proxy request by writing to the client stream.
 */
package io.dravoza.dna.core.proxy

import io.dravoza.dna.core.proxy.server.ProxyRequest
import java.io.OutputStream

interface ProxyRequestForwarder {
    suspend fun execute(request: ProxyRequest, stream: OutputStream): Boolean
}

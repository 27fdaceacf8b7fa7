/*
 * Reads one HTTP request head from a client stream and parses it into a ProxyRequest. Up to 8192
 * bytes are buffered until a blank line (CRLF CRLF) is found. The stream is then rewound and moved
 * to just past that line, so any body bytes are left for the caller. This needs a stream that
 * supports mark and reset. decodeProxyRequest parses the request line and the headers. keepAlive
 * then decides from the result whether the connection may be reused.
 */
package io.dravoza.dna.core.proxy.server

import okhttp3.Headers
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.URLDecoder
import java.util.HashMap
import java.util.StringTokenizer

fun InputStream.readProxyRequest() : ProxyRequest {
    val buffer = ByteArray(HEADER_BUFFER_SIZE)
    // The mark lets reset return to the first byte, so the skip below can land exactly after the
    // header block.
    this.mark(HEADER_BUFFER_SIZE)
    val bytesRead = try {
        read(buffer, 0, HEADER_BUFFER_SIZE)
    } catch (e: IOException) {
        // Only this first read turns failures into SocketCloseException; the later reads in the
        // loop pass their IOException through.
        throw SocketCloseException("Socket closed by client", e)
    }

    if (bytesRead == -1) {
        throw SocketCloseException("Socket closed by client, empty Inputstream")
    }

    var totalRead = 0
    var splitByteIndex = 0
    var rlen = bytesRead
    // The loop ends when the delimiter is found, the stream ends with -1, or the buffer is full,
    // where a zero-length read returns 0. An oversized head is parsed from whatever fits.
    while (rlen > 0) {
        totalRead += rlen
        // Find the header delimiter
        splitByteIndex = findHeaderEnd(buffer, totalRead)
        if (splitByteIndex > 0) break
        rlen = read(buffer, totalRead, HEADER_BUFFER_SIZE - totalRead)
    }

    // If no delimiter was found, splitByteIndex is 0, so the stream goes back to its start.
    if (splitByteIndex < totalRead) {
        reset()
        skip(splitByteIndex.toLong())
    }

    return decodeProxyRequest(BufferedReader(InputStreamReader(ByteArrayInputStream(buffer, 0, totalRead))))
}

data class ProxyRequest(
        val protocolVersion: String,
        val method: Method,
        val uri: String,
        val headers: Map<String, String>,
        val queryParameterString: String? = null) {

    override fun toString(): String {
        return "ProxyRequest(protocolVersion='$protocolVersion', method=$method, uri='$uri', headers=$headers, queryParameterString=$queryParameterString)"
    }
}

internal val DEFAULT_HEADERS: Headers = Headers.of()


private fun nextTokenOrNull(tokenizer: StringTokenizer): String? =
        try {
            if (tokenizer.hasMoreTokens()) tokenizer.nextToken() else null
        } catch (e: Exception) {
            null
        }

@Throws(ResponseException::class, IOException::class)
fun decodeProxyRequest(headerReader: BufferedReader): ProxyRequest {

    // A stream that ends before any request line gives this 400.
    val inLine = headerReader.readLine() ?: throw ResponseException(400, "BAD REQUEST: Syntax error. Usage: GET /example/file.html")
    val tokenizer = StringTokenizer(inLine, " ")
    val method = nextTokenOrNull(tokenizer)?.let { Method.lookup(it) }

    method ?: throw ResponseException(400, "BAD REQUEST: Syntax error. HTTP verb \"$method\" unhandled.")
    if (method != Method.GET) { // Only GET is supported
        throw ResponseException(400, "BAD REQUEST: Syntax error. HTTP verb \"$method\" unhandled.")
    }

    val uri = nextTokenOrNull(tokenizer)
            ?: throw ResponseException(400, "BAD REQUEST: Missing URI. Usage: GET /example/file.html")
    val queryParameterString: String?

    val uriDecoded = if (uri.indexOf('?') >= 0) {
        queryParameterString = uri.substring(uri.indexOf('?') + 1)
        decodePercent(uri.substring(0, uri.indexOf('?')))
    } else {
        queryParameterString = null
        decodePercent(uri)
    }

    // A request line with only method and URI is treated as HTTP/1.1.
    val protocolVersion = nextTokenOrNull(tokenizer) ?: "HTTP/1.1"

    val headerBuilder = HashMap<String, String>()

    // Read the request headers (if any).
    var line: String? = headerReader.readLine()
    while (line != null && !line.trim().isEmpty()) {
        val colon = line.indexOf(':')
        if (colon >= 0) {
            // Keys are lowercased, so lookups such as "connection" ignore case. Repeated headers
            // keep the last value, and lines without ':' are skipped.
            val key = line.substring(0, colon).trim().toLowerCase()
            val value = line.substring(colon + 1).trim()
            headerBuilder[key] = value
        }
        line = headerReader.readLine()
    }

    return ProxyRequest(protocolVersion, method, uriDecoded, headerBuilder, queryParameterString)
}

const val HEADER_BUFFER_SIZE = 8192


fun ProxyRequest?.keepAlive(): Boolean {
    this ?: return true // without a request, the connection is kept alive

    val connection = headers["connection"]
    // A Connection value containing "close" anywhere, in any case, disables reuse. A missing
    // header allows it.
    val keepAlive = connection?.matches("(?i).*close.*".toRegex())?.not() ?: true
    // Only the exact string "HTTP/1.1" qualifies, so an HTTP/1.0 request with "keep-alive" still
    // returns false.
    val http11 = "HTTP/1.1" == protocolVersion
    return keepAlive && http11
}

private fun isCr(b: Byte) = b == CR

private fun isLf(b: Byte) = b == LF

/**
 * Returns the index just past the first CRLF CRLF, or 0 if there is none. For "GET /
 * HTTP/1.1\r\n\r\n" the result is 18, the full length.
 */
private fun findHeaderEnd(buf: ByteArray, rlen: Int): Int {
    var splitbyte = 0
    while (splitbyte + 1 < rlen) {

        // Looks for \r\n\r\n
        if (isCr(buf[splitbyte]) && isLf(buf[splitbyte + 1])) {
            if (splitbyte + 3 < rlen && isCr(buf[splitbyte + 2]) && isLf(buf[splitbyte + 3])) {
                return splitbyte + 4
            }
        }
        splitbyte++
    }
    return 0
}

// Carriage return
const val CR = '\r'.toByte()

// Line feed
const val LF = '\n'.toByte()


/**
 * Besides percent escapes, URLDecoder also turns '+' into a space.
 */
private fun decodePercent(str: String) = URLDecoder.decode(str, "UTF8")

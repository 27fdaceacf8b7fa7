package io.dravoza.dna.core.proxy.server

/**
 * Status code and reason phrase as written in a status line, e.g. "302 Found".
 */
fun codeDescription(code: Int): String = when (code) {
    200 -> "200 OK"
    204 -> "204 No Content"
    206 -> "206 Partial Content"
    301 -> "301 Moved Permanently"
    302 -> "302 Found"
    304 -> "304 Not Modified"
    400 -> "400 Bad Request"
    401 -> "401 Unauthorized"
    403 -> "403 Forbidden"
    404 -> "404 Not Found"
    405 -> "405 Method Not Allowed"
    416 -> "416 Requested Range Not Satisfiable"
    500 -> "500 Internal Server Error"
    502 -> "502 Bad Gateway"
    503 -> "503 Service Unavailable"
    504 -> "504 Gateway Timeout"
    else -> code.toString()
}

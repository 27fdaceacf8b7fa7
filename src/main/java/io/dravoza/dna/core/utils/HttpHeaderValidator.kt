/*
 * Case-insensitive header-name checks: each returns true unless the name is Accept-Encoding or
 * Host, so "HOST" fails isNotHost.
 */
package io.dravoza.dna.core.utils

object HttpHeaderValidator {
    private const val ACCEPT_ENCODING = "accept-encoding"
    private const val HOST = "host"

    @JvmStatic
    fun isNotAcceptEncoding(headerName: String) =
        !ACCEPT_ENCODING.equals(headerName, ignoreCase = true)

    @JvmStatic
    fun isNotHost(headerName: String) = !HOST.equals(headerName, ignoreCase = true)
}

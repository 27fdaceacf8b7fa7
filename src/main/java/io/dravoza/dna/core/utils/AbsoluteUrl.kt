/*
 * Rewrites an absolute URL so that its path and query come first, then appends the percent-encoded
 * scheme-and-host prefix as a dnaOrigin query parameter. reverseWithStringBuilder finds where the
 * path starts, copies the rest of the URL, picks the separator, and then calls
 * encodeWithStringBuilder for the prefix. Both functions write into a StringBuilder that the
 * caller supplies.
 */
package io.dravoza.dna.core.utils

object AbsoluteUrl {

    const val DNA_REDIRECTION_QUERY = "dnaOrigin"

    private const val lookup = "0123456789ABCDEF"

    private const val firstQueryParameter = "?$DNA_REDIRECTION_QUERY="
    private const val newQueryParameter = "&amp;$DNA_REDIRECTION_QUERY="

    fun encodeWithStringBuilder(sb: StringBuilder, origin: String, startIndex: Int, endIndex: Int) {
        val expected = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ-_.~"

        for (i in startIndex until endIndex) {
            val current = origin[i]
            if (expected.contains(current)) {
                sb.append(current)
            } else {
                sb.append('%')
                // The character code is written as two hex digits, high nibble first. For example,
                // ':' (0x3A) becomes "%3A".
                sb.append(lookup[current.toInt() and 0xF0 shr 4])
                sb.append(lookup[current.toInt() and 0xF])
            }
        }
    }

    fun reverseWithStringBuilder(sb: StringBuilder, url: String, startIndex: Int, endIndex: Int) {
        var hasQueryParams = false
        var lastPathChar = 0
        var slashCount = 0

        var i = startIndex
        while (i < endIndex) {
            val current = url[i]

            when (current) {
                '?' -> {
                    hasQueryParams = true
                    break
                }
                '/' -> if (++slashCount == 3) {
                    lastPathChar = i //index of the slash that starts the path
                }
            }
            i++
        }

        url.copyInto(sb, lastPathChar, endIndex)

        // If the URL already has a query, the parameter is added with the "&amp;" form. Otherwise
        // it starts the query with '?'.
        if (hasQueryParams) {
            sb.append(newQueryParameter)
        } else {
            sb.append(firstQueryParameter)
        }

        encodeWithStringBuilder(sb, url, startIndex, lastPathChar)
    }

}

/*
 * Passes IOExceptions through unchanged and wraps any other exception in a ResponseException built
 * from 500, a fixed message and the original exception.
 */
package io.dravoza.dna.core.utils

import io.dravoza.dna.core.proxy.server.ResponseException
import java.io.IOException

internal fun wrapProxyException(e: Exception): Exception = when(e) {
    is IOException -> e
    else -> ResponseException(500, "UNEXPECTED EXCEPTION", e)
}

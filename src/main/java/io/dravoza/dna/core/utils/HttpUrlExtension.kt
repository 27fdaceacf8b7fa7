/*
 * Returns a copy of the URL with each argument passed through clearPathSegments and appended as
 * path segments.
 */
package io.dravoza.dna.core.utils

import okhttp3.HttpUrl

fun HttpUrl.addPathSegment(vararg segments: String): HttpUrl {
    return newBuilder().apply {
        segments.forEach { addPathSegments(it.clearPathSegments()) }
    }.build()
}

/*
 * Adds helpers to OkHttp's Response: header-name constants, header lookups, and body reading that
 * turns a missing, blank or unparseable body into the circuitbreaker exceptions. loadBodyJson
 * builds on loadBodyString. A missing body therefore surfaces as MissingResponseBodyException, and
 * a blank body or bad JSON as InvalidResponseBodyException.
 */
package io.dravoza.dna.core.utils

import io.dravoza.dna.core.http.circuitbreaker.InvalidResponseBodyException
import io.dravoza.dna.core.http.circuitbreaker.MissingResponseBodyException
import okhttp3.Response
import org.json.JSONObject

const val CONNECTION = "connection"
const val CONTENT_ENCODING = "content-encoding"
const val CONTENT_LENGTH = "content-length"
const val CONTENT_TYPE = "content-type"
const val DATE = "date"
const val LOCATION = "location"
const val REDIRECT_STATUS = 302
const val STATUS = "status"
const val TRANSFER_ENCODING = "transfer-encoding"

/**
 * Gives -1 when the header is absent; a non-numeric value throws NumberFormatException.
 */
fun Response.contentLength(): Long = header(CONTENT_LENGTH)?.toLong() ?: -1

fun Response.contentType(): String? = header(CONTENT_TYPE)

fun <T> Response.loadBodyJson(block: (JSONObject) -> T): T {
    val body = loadBodyString()
    return try {
        // Exceptions thrown by block itself are also wrapped as InvalidResponseBodyException.
        block(JSONObject(body))
    } catch (e: Exception) {
        throw InvalidResponseBodyException(cause = e, message = "$this, body=$body")
    }
}

fun Response.loadBodyString(): String {
    // string() consumes the body, so a response's body can be loaded only once.
    val body = body()?.string()?.trim() ?: throw MissingResponseBodyException(message = toString())
    if (body.isBlank()) {
        throw InvalidResponseBodyException(message = "$this, body=$body")
    }
    return body
}

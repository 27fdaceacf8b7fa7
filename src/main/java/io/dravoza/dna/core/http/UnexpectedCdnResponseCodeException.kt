/*
 * Error carrying a CDN response's code and body, both also written into its message.
 */
package io.dravoza.dna.core.http

import io.dravoza.dna.core.error.DnaException
import okhttp3.Request

class UnexpectedCdnResponseCodeException(request: Request, val code: Int, val body: String) : DnaException("Unexpected cdn response code", "Code:$code request:$request body:$body")

/*
 * Reports each HTTP request outcome to the script side by building one Panama call string per
 * outcome and passing it to callExecutor.
 */
package io.dravoza.dna.core.http

import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.js.CallExecutor
import io.dravoza.dna.core.utils.appendEscapeStringWithComma
import io.dravoza.dna.core.utils.appendWithComma
import io.dravoza.dna.core.utils.encodeAndAppend

@DnaBean
class HttpRequestHandler(private val callExecutor: CallExecutor) {

    /**
     * Produces Panama.successfulResponse(requestId, binaryDataId, size); both ids go through the
     * escaping helper and the size is appended as a bare number.
     */
    fun successfulResponse(requestId: String, binaryDataId: String, size: Int) {
        callExecutor.execute(
            StringBuilder().apply {
                append("Panama.successfulResponse(")
                appendEscapeStringWithComma(requestId)
                appendEscapeStringWithComma(binaryDataId)
                append(size)
                append(");")
            }.toString()
        )
    }

    fun unsuccessfulResponse(requestId: String, code: Int, message: String) {
        callExecutor.execute(
            StringBuilder().apply {
                append("Panama.unsuccessfulResponse(")
                appendEscapeStringWithComma(requestId)
                appendWithComma(code)
                // The message goes through encodeAndAppend, not the escaping helper used for the
                // id.
                encodeAndAppend(message)
                append(");")
            }.toString()
        )
    }
}

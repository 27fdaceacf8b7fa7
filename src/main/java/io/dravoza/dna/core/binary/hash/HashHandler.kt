/*
 * Reports a finished hash to JavaScript by building a Panama.hasherCallback call from the data id,
 * hash length and hash, and passing that text to the call executor.
 */
package io.dravoza.dna.core.binary.hash

import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.js.CallExecutor
import io.dravoza.dna.core.utils.appendEscapeStringWithComma
import io.dravoza.dna.core.utils.appendWithComma

@DnaBean
class HashHandler(private val callExecutor: CallExecutor) {

    /**
     * Call Panama.hasherCallback function in Javascript
     */
    fun onHashForged(binaryDataId: String, hashLength: Int, hash: Int) {
        callExecutor.execute(buildString {
            append("Panama.hasherCallback(")
            appendEscapeStringWithComma(binaryDataId)
            appendWithComma(hashLength)
            // The hash is the last argument, so it takes no trailing comma; HashInteractor passes
            // Int.MIN_VALUE here on failure.
            append(hash).append(");")
        })
    }
}

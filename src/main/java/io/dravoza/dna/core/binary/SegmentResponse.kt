/*
 * Outcome of a segment call: the originating request, a result code and binary data, which may be
 * null.
 */
package io.dravoza.dna.core.binary

import io.dravoza.dna.core.binary.store.BinaryData

internal class SegmentResponse(val request: SegmentRequest,
                               val code: Int,
                               val binaryData: BinaryData?) {
    override fun toString() = "SegmentResponse(request=${request.url}, code=$code, binaryData=$binaryData)"
}

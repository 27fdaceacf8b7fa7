/*
 * Signals a chunk that failed to decode, under a fixed title.
 */
package io.dravoza.dna.core.peer

import io.dravoza.dna.core.error.DnaException

class ChunkDeserializationException(details: String, cause: Throwable? = null) : DnaException("Chunk decoding exception.", details, cause)

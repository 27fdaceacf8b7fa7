package io.dravoza.dna.core.peer

import io.dravoza.dna.core.error.DnaException

/**
 * Details are required here, unlike the deserialization variant.
 */
class P2PMessageSerializationException(title: String, details: String, throwable: Throwable? = null) : DnaException(title, details, throwable)

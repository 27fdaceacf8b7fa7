/*
 * Signals a peer message that failed to encode; only the cause is optional.
 */
package io.dravoza.dna.core.peer

import io.dravoza.dna.core.error.DnaException

class P2PMessageSerializationException(message: String, extendedMessage: String, exception: Throwable? = null) : DnaException(message, extendedMessage, exception)

/*
 * Wraps a failed DNA initialization with a message, details and the causing exception.
 */
package io.dravoza.dna.core.context.loader

import io.dravoza.dna.core.error.DnaException

internal class DnaInitializationException(message: String, details: String, e: Exception) :
    DnaException(
        message,
        details,
        e
    )

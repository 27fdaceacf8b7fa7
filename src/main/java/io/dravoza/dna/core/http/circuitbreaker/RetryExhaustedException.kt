package io.dravoza.dna.core.http.circuitbreaker

import io.dravoza.dna.core.error.DnaException

/**
 * Thrown when consecutive attempts to contact the backend all fail.
 */
class RetryExhaustedException(
        title: String = "Impossible to contact Examplecast backend",
        message: String? = null,
        cause: Throwable? = null
) : DnaException(title, message, cause)

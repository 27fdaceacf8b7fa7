/*
 * Abstract base for failures contacting the backend; supplies a default title and forwards
 * everything to DnaException.
 */
package io.dravoza.dna.core.http.circuitbreaker

import io.dravoza.dna.core.error.DnaException

abstract class BackendRequestException(
        title: String = "Impossible to contact Acme backend",
        message: String? = null,
        cause: Exception? = null
) : DnaException(title, message, cause)

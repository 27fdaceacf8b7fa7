/*
 * A BackendRequestException with a default title, counted retryable by ExecutionResult.
 */
package io.dravoza.dna.core.http.circuitbreaker

class MissingResponseBodyException(
        title: String = "Missing response body",
        message: String? = null
) : BackendRequestException(title, message)

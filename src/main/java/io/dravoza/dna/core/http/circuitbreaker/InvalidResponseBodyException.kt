/*
 * A BackendRequestException, so ExecutionResult treats it as retryable; may carry a cause.
 */
package io.dravoza.dna.core.http.circuitbreaker

class InvalidResponseBodyException(
        title: String = "Invalid response body",
        message: String? = null,
        cause: Exception? = null
) : BackendRequestException(title, message, cause)

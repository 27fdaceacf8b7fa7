/*
 * BackendRequestException with a default title; ExecutionResult.shouldRetry treats it as
 * retryable.
 */
package io.dravoza.dna.core.http.circuitbreaker

class UnexpectedResponseCodeException(
        title: String = "Examplecast backend responded with an unexpected http code",
        message: String? = null
) : BackendRequestException(title, message)

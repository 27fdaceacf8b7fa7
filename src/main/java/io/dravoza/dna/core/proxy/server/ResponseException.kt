/*
 * Exception that carries an HTTP status code with an optional message and cause.
 */
package io.dravoza.dna.core.proxy.server

class ResponseException(
  val code: Int,
  message: String? = null,
  cause: Exception? = null
) : Exception(message, cause)

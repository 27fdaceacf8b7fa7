/*
 * Exception carrying a title as message, optional details and a cause.
 */
package io.dravoza.dna.core.error

open class DnaException(title: String, val details: String? = null, e: Throwable? = null) : Exception(title, e)

/*
 * Signals that data could not be sent to the remote peer, optionally wrapping a cause.
 */
package io.dravoza.dna.core.peer

internal class WebRTCSendingException(cause: Throwable? = null) : Exception("Impossible to send data to remote peer", cause)

/*
 * SocketException that exposes its cause by overriding the cause property.
 */
package io.dravoza.dna.core.proxy.server

import java.net.SocketException

internal class SocketCloseException(
  message: String,
  override val cause: Throwable? = null
) : SocketException(message)

/*
 * Debug logging under the WATCHDOG scope for the monitoring package.
 */
package io.dravoza.dna.core.monitoring

import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger

internal inline fun mlogDebug(message: () -> String) = Logger.d(LogScope.WATCHDOG, message = message)

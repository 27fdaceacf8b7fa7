package io.dravoza.dna.core.log

import android.util.Log

/**
 * Levels in increasing severity; a message is written when its level is at least Logger.level.
 */
enum class LogLevel(val priority: Int) {
    DEBUG(Log.DEBUG),
    INFO(Log.INFO),
    WARN(Log.WARN),
    ERROR(Log.ERROR)
}

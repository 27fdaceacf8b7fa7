package io.dravoza.dna.core.log

import android.util.Log
import org.json.JSONObject

/**
 * Builds the text of a log line: scopes in brackets, the message, then the throwable's stack trace.
 */
class LogBuilder {
    fun makeFullLog(level: LogLevel, message: String, throwable: Throwable?, scopes: Array<out LogScope>): String =
        buildString {
            scopes.forEach { append('[').append(it.name).append(']') }
            if (scopes.isNotEmpty()) append(' ')
            append(message)
            if (throwable != null) append('\n').append(Log.getStackTraceString(throwable))
        }
}

/**
 * Writes a finished log line to logcat.
 */
class LogSink {
    fun write(level: LogLevel, tag: String, log: String) {
        Log.println(level.priority, tag, log)
    }
}

/**
 * The SDK's logger. The level is set by the integrator (DnaClient's logLevel); messages below it
 * are dropped before their text is built.
 */
object Logger {
    const val TAG = "[DNA]"

    @Volatile
    var level: LogLevel = LogLevel.WARN

    val logBuilder = LogBuilder()
    val sink = LogSink()

    fun shouldLog(level: LogLevel): Boolean = level >= this.level

    fun write(level: LogLevel, message: String, throwable: Throwable?, scopes: Array<out LogScope>) {
        if (shouldLog(level)) sink.write(level, TAG, logBuilder.makeFullLog(level, message, throwable, scopes))
    }

    inline fun log(level: LogLevel, vararg scope: LogScope, message: () -> String) {
        if (shouldLog(level)) write(level, message(), null, scope)
    }

    inline fun log(level: LogLevel, scopes: Array<LogScope>, throwable: Throwable? = null, message: () -> String) {
        if (shouldLog(level)) write(level, message(), throwable, scopes)
    }

    inline fun d(vararg scope: LogScope, throwable: Throwable? = null, message: () -> String) {
        if (shouldLog(LogLevel.DEBUG)) write(LogLevel.DEBUG, message(), throwable, scope)
    }

    inline fun d(scope: LogScope, throwable: Throwable?, message: () -> String) {
        if (shouldLog(LogLevel.DEBUG)) write(LogLevel.DEBUG, message(), throwable, arrayOf(scope))
    }

    inline fun d(message: () -> String, scope: LogScope, throwable: Throwable? = null) {
        if (shouldLog(LogLevel.DEBUG)) write(LogLevel.DEBUG, message(), throwable, arrayOf(scope))
    }

    fun d(scope: LogScope, message: String) = write(LogLevel.DEBUG, message, null, arrayOf(scope))

    inline fun i(vararg scope: LogScope, throwable: Throwable? = null, message: () -> String) {
        if (shouldLog(LogLevel.INFO)) write(LogLevel.INFO, message(), throwable, scope)
    }

    inline fun w(vararg scope: LogScope, throwable: Throwable? = null, message: () -> String) {
        if (shouldLog(LogLevel.WARN)) write(LogLevel.WARN, message(), throwable, scope)
    }

    fun debug(message: String, vararg scope: LogScope) = write(LogLevel.DEBUG, message, null, scope)

    inline fun debug(vararg scope: LogScope, message: () -> String) {
        if (shouldLog(LogLevel.DEBUG)) write(LogLevel.DEBUG, message(), null, scope)
    }

    fun warn(throwable: Throwable, vararg scope: LogScope) =
        write(LogLevel.WARN, throwable.message ?: "$throwable", throwable, scope)

    fun warn(message: String, throwable: Throwable?, vararg scope: LogScope) = write(LogLevel.WARN, message, throwable, scope)

    /**
     * The block gives the message and the throwable that goes with it.
     */
    inline fun warn(vararg scope: LogScope, message: () -> Pair<String, Throwable?>) {
        if (shouldLog(LogLevel.WARN)) message().let { (text, throwable) -> write(LogLevel.WARN, text, throwable, scope) }
    }

    fun e(message: String, scope: LogScope, throwable: Throwable? = null) =
        write(LogLevel.ERROR, message, throwable, arrayOf(scope))

    fun error(throwable: Throwable, vararg scope: LogScope) =
        write(LogLevel.ERROR, throwable.message ?: "$throwable", throwable, scope)
}

/**
 * Structured logging: the JSON is built only when the level is enabled.
 */
object Logging {
    fun log(level: LogLevel, jsonable: () -> JSONObject, throwable: Throwable?, vararg scopes: LogScope) {
        if (Logger.shouldLog(level)) Logger.write(level, jsonable().toString(), throwable, scopes)
    }
}

val logger: Logger
    get() = Logger

inline fun log(level: LogLevel, vararg scope: LogScope, message: () -> String) {
    if (Logger.shouldLog(level)) Logger.write(level, message(), null, scope)
}

fun String.logWithScopes(level: LogLevel, vararg scopes: LogScope, errors: Throwable? = null) =
    Logger.write(level, this, errors, scopes)

package io.dravoza.dna.core.utils

import io.dravoza.dna.core.log.LogLevel
import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger
import okhttp3.Call

internal class LoadStringCancelHandler(private val call: Call) : (Throwable?) -> Unit {
    /**
     * Cancels the call whatever the cause, even null; exceptions from logging or cancel() are
     * swallowed and never escape.
     */
    override fun invoke(cause: Throwable?) {
        try {
            val level = LogLevel.DEBUG
            if (Logger.shouldLog(level)) {
                val message = Logger.logBuilder.makeFullLog(
                    level, "Cancelling request -> ${call.request()}", null, arrayOf(LogScope.HTTP)
                )
                Logger.sink.write(level, "[DNA]", message)
            }
            call.cancel()
        } catch (ignored: Exception) {
        }
    }
}

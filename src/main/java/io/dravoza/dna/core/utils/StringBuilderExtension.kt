/*
 * Builds JSON-style text on a StringBuilder: numbers and booleans are appended as they are,
 * strings are quoted and escaped, and time ranges become quoted spans in seconds. The WithComma
 * variants add a trailing comma after each field, and deleteLastChar can drop the comma after the
 * last one.
 */
package io.dravoza.dna.core.utils

import io.dravoza.dna.core.TimeRange

internal fun StringBuilder.encodeAndAppendWithComma(argument: CharSequence) = encodeAndAppend(argument).append(',')

/**
 * Unlike encodeAndAppend, this only adds quotes and escapes nothing.
 */
internal fun StringBuilder.appendEscapeStringWithComma(argument: String) = appendEscapeString(argument).append(',')

internal fun StringBuilder.appendWithComma(argument: Double) = append(argument).append(',')

internal fun StringBuilder.appendWithComma(argument: Int) = append(argument).append(',')

internal fun StringBuilder.appendWithComma(argument: Boolean) = append(argument).append(',')

internal fun StringBuilder.appendWithComma(argument: Short) = append(argument).append(',')

internal fun StringBuilder.appendWithComma(argument: Long) = append(argument).append(',')

/**
 * Writes milliseconds as seconds, e.g. start=1500 and duration=2000 give "1.5-3.5".
 */
internal fun StringBuilder.encodeAndAppend(timeRange: TimeRange): StringBuilder {
    return appendEscapeString()
        .append(timeRange.start / 1000.0)
        .append('-')
        .append((timeRange.start + timeRange.duration) / 1000.0)
        .appendEscapeString()
}

internal fun StringBuilder.encodeAndAppendWithComma(timeRange: TimeRange) = encodeAndAppend(timeRange).append(',')

internal fun StringBuilder.encodeAndAppend(argument: CharSequence) = apply {
    appendEscapeString()
    for (i in 0 until argument.length) {
        val ch = argument[i]
        // Forward slashes are escaped as well as quotes and backslashes.
        when (ch) {
            '"', '\\', '/' -> append('\\').append(ch)
            '\b' -> append("\\b")
            '\n' -> append("\\n")
            '\r' -> append("\\r")
            '\t' -> append("\\t")
            else -> {
                if (ch <= '\u001F') {
                    append(String.format("\\u%04x", ch.toInt()))
                } else {
                    append(ch)
                }
            }
        }
    }
    appendEscapeString()
}

/**
 * On an empty builder this throws StringIndexOutOfBoundsException.
 */
internal fun StringBuilder.deleteLastChar() = deleteCharAt(length - 1)

/**
 * Appends one double quote; the public overload below wraps a whole string in quotes.
 */
private fun StringBuilder.appendEscapeString(): StringBuilder = append('"')

internal fun StringBuilder.appendEscapeString(argument: String) = appendEscapeString().append(argument).appendEscapeString()

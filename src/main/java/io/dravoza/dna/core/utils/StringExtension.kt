/*
 * String helpers for copying a substring range, scanning to the next line, parsing JSON leniently
 * and wrapping text for a WebRTC data channel.
 */
package io.dravoza.dna.core.utils

import org.json.JSONObject
import org.webrtc.DataChannel
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets

/**
 * An empty or reversed range appends nothing; a range past the string's end still throws from
 * substring.
 */
internal fun String.copyInto(stringBuilder: StringBuilder, startIndex: Int, endIndex: Int = length) {
    if ((endIndex - startIndex) >= 1) {
        stringBuilder.append(substring(startIndex, endIndex))
    }
}

/**
 * Gives the index just after the next '\n' at or after startIndex, e.g. "ab\ncd" from 0 gives 3.
 * If no newline follows, the scan stops at the last character and the result is length.
 */
internal fun String.startIndexOfNextLine(startIndex: Int): Int {
    var index = startIndex
    while (index < length - 1 && get(index) != '\n') {
        index++
    }
    return index + 1
}

internal fun String?.toJsonObject(): JSONObject {
    return try {
        // A null, blank or unparseable string yields an empty JSONObject instead of an error.
        if (this != null && !this.isBlank()) JSONObject(this) else JSONObject()
    } catch (e: Exception) {
        JSONObject()
    }
}

internal fun String.toWebRtcBuffer() =
    DataChannel.Buffer(ByteBuffer.wrap(toByteArray(StandardCharsets.UTF_8)), false)

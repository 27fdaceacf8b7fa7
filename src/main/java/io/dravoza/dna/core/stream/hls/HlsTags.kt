package io.dravoza.dna.core.stream.hls

internal const val HLS_HEADER_TAG = "#EXTM3U"
internal const val HLS_END_LIST_TAG = "#EXT-X-ENDLIST"
// The tag setting where a player starts, i.e. its distance to the live edge
internal const val HLS_LATENCY_TAG = "#EXT-X-START"

/**
 * True when an absolute http(s) URL starts at index at.
 */
internal fun String.httpOrHttps(at: Int): Boolean = startsWith("http://", at) || startsWith("https://", at)

internal fun String.isLatencyTagAtPosition(i: Int): Boolean = startsWith(HLS_LATENCY_TAG, i)

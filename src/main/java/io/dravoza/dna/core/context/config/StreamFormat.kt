package io.dravoza.dna.core.context.config

import okhttp3.HttpUrl

/**
 * Stream formats the proxy serves, told apart by the file extension of the URL path (the query is
 * not considered).
 */
enum class StreamFormat(private val manifestExtensions: Set<String>, private val segmentExtensions: Set<String>) {
    HLS(setOf("m3u8"), setOf("ts", "aac", "mp3", "m4s", "mp4", "m4a", "m4v", "cmfv", "cmfa")),
    DASH(setOf("mpd"), setOf("m4s", "mp4", "m4a", "m4v", "webm", "cmfv", "cmfa"));

    fun isManifestUrl(url: String): Boolean = extension(url) in manifestExtensions

    fun isSegmentUrl(url: String): Boolean = extension(url) in segmentExtensions

    fun isSegmentUrl(url: HttpUrl): Boolean = isSegmentUrl(url.encodedPath())

    private fun extension(url: String): String =
        url.substringBefore('?').substringAfterLast('/').substringAfterLast('.', "").lowercase()

    companion object {
        /**
         * The format whose manifest extension the URL has, or null.
         */
        fun fromManifestUrl(url: String): StreamFormat? = values().find { it.isManifestUrl(url) }
    }
}

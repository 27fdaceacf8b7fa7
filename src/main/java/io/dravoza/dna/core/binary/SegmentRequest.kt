/*
 * Describes one segment fetch: its id, its target URL and the headers to forward.
 */
package io.dravoza.dna.core.binary

import okhttp3.HttpUrl

internal data class SegmentRequest(val id: String,
                                   val url: HttpUrl,
                                   val headers: Map<String, String>) {
    override fun toString() = "SegmentRequest(id='$id', url=$url, headers=$headers)"
}

package io.dravoza.dna.core.stream

import okhttp3.HttpUrl

// Default ports are left out of the generated id
fun generateDefaultContentId(manifestUrl: HttpUrl, contentId: String?): String =
  contentId ?: when (manifestUrl.port()) {
    // An explicit contentId wins. For example, port 443 gives "a.com/x.m3u8" and port 8080 gives
    // "a.com:8080/x.m3u8".
    80, 443 -> manifestUrl.host() + manifestUrl.encodedPath()
    else -> manifestUrl.host() + ":" + manifestUrl.port() + manifestUrl.encodedPath()
  }

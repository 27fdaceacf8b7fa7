/*
 * Suspending loaders that take a manifest's text and base URL and return the text to send to the
 * client.
 */
package io.dravoza.dna.core.stream

import okhttp3.HttpUrl

interface ManifestService {

  suspend fun loadMainManifest(
    baseUrl: HttpUrl,
    manifestContent: String
  ): String

  suspend fun loadPlaylistManifest(
    baseUrl: HttpUrl,
    playlistContent: String
  ): String

}

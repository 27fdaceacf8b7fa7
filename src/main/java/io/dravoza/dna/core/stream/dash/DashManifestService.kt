/*
 * Serves DASH manifests. Each load rewrites the content in a concurrent child coroutine, passes
 * the original unrewritten content and URL to the optional handler, then returns the rewritten
 * text. Handler failures are routed to handleException, so they do not cancel the rewrite.
 */
package io.dravoza.dna.core.stream.dash

import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.stream.ManifestHandler
import io.dravoza.dna.core.stream.ManifestRewriter
import io.dravoza.dna.core.stream.ManifestService
import io.dravoza.dna.core.utils.handleException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import okhttp3.HttpUrl

@DnaBean(disposable = false)
class DashManifestService(private var manifestHandler: ManifestHandler?,
                          private val manifestRewriter: ManifestRewriter) : ManifestService, AutoCloseable {

    /**
     * After close, loads skip the handler and only rewrite.
     */
    override fun close() {
        manifestHandler = null
    }

    override suspend fun loadMainManifest(url: HttpUrl, manifestContent: String): String = coroutineScope {
        // The rewrite starts before the handler call so both run together, and coroutineScope
        // waits for it before returning.
        val manifestJob = async { manifestRewriter.rewrite(manifestContent) }
        manifestHandler?.let {
            try {
                it.updateMainManifest(url, manifestContent)
            } catch (e: Exception) {
                handleException(e)
            }
        }
        manifestJob.await()
    }

    override suspend fun loadPlaylistManifest(url: HttpUrl, manifestContent: String): String = coroutineScope {
        // Same flow as loadMainManifest, but it notifies the playlist callback instead.
        val manifestJob = async { manifestRewriter.rewrite(manifestContent) }
        manifestHandler?.let {
            try {
                it.updatePlaylistManifest(url, manifestContent)
            } catch (e: Exception) {
                handleException(e)
            }
        }
        manifestJob.await()
    }
}

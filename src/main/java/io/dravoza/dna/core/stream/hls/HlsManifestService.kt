/*
 * Rewrites main and playlist manifests through two injected processors while also passing the
 * original content to an optional handler. Each load starts the rewrite in an async child, calls
 * the handler on the calling coroutine meanwhile, and then returns the awaited rewrite result.
 * Calling close clears the handler, so later loads still rewrite but skip the handler call.
 */
package io.dravoza.dna.core.stream.hls

import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.log.LogLevel
import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.log
import io.dravoza.dna.core.stream.ManifestHandler
import io.dravoza.dna.core.stream.ManifestService
import io.dravoza.dna.core.utils.runSafe
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import okhttp3.HttpUrl

@DnaBean(disposable = false)
class HlsManifestService internal constructor(
        private var manifestHandler: ManifestHandler?,
        private val mainManifestProcessor: ManifestProcessor,
        private val playlistManifestProcessor: ManifestProcessor
) : ManifestService, AutoCloseable {

    override fun close() {
        manifestHandler = null
    }

    /**
     * coroutineScope waits for both the rewrite and the handler call before returning. The handler
     * receives the unmodified content, not the rewritten result.
     */
    override suspend fun loadMainManifest(manifestUrl: HttpUrl, manifestContent: String): String = coroutineScope {

        val manifestJob = async {
            log(LogLevel.DEBUG, LogScope.MISC) { "[MANIFEST] Start main manifest rewriting -> $manifestUrl" }
            log(LogLevel.DEBUG, LogScope.MISC) { "[MANIFEST] original -> $manifestContent" }

            val result = mainManifestProcessor.processManifest(manifestContent)

            log(LogLevel.DEBUG, LogScope.MISC) { "[MANIFEST] End main manifest rewriting -> $manifestUrl" }
            log(LogLevel.DEBUG, LogScope.MISC) { "[MANIFEST] final -> $result" }

            return@async result
        }

        manifestHandler?.run {
            runSafe {
                updateMainManifest(manifestUrl, manifestContent)
            }
        }

        manifestJob.await()
    }

    override suspend fun loadPlaylistManifest(manifestUrl: HttpUrl, manifestContent: String): String = coroutineScope {

        val manifestJob = async {
            log(LogLevel.DEBUG, LogScope.MISC) { "[MANIFEST] Start playlist manifest rewriting -> $manifestUrl" }
            log(LogLevel.DEBUG, LogScope.MISC) { "[MANIFEST] original -> $manifestContent" }

            val result = playlistManifestProcessor.processManifest(manifestContent)

            log(LogLevel.DEBUG, LogScope.MISC) { "[MANIFEST] End playlist manifest rewriting -> $manifestUrl" }
            log(LogLevel.DEBUG, LogScope.MISC) { "[MANIFEST] final -> $result" }

            return@async result
        }

        manifestHandler?.run {
            runSafe {
                updatePlaylistManifest(manifestUrl, manifestContent)
            }
        }

        manifestJob.await()
    }
}

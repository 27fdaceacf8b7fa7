package io.dravoza.dna.core.stream

/**
 * What the last rewritten manifest told of the stream.
 */
interface ManifestInfoProvider {
    val isLive: Boolean
}

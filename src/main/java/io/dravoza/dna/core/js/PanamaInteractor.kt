package io.dravoza.dna.core.js

/**
 * An object the peer agent script calls; it is added to the WebView under name().
 */
interface PanamaInteractor {
    fun name(): String
}

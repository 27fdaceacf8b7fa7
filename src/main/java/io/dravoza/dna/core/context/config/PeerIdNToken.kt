package io.dravoza.dna.core.context.config

/**
 * The peer id and backend token the activator gives the session.
 */
class PeerIdNToken(val peerId: String, val peerToken: String) {
    /**
     * Header name and value authenticating backend calls with the token.
     */
    fun authHTTPHeaderFromPeerToken(): Pair<String, String> = "Authorization" to "Bearer $peerToken"
}

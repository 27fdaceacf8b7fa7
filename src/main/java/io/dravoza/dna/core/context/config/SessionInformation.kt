package io.dravoza.dna.core.context.config

import okhttp3.HttpUrl

/**
 * What the session knows of itself: the integrator's key and app, the media played and the local
 * proxy port; the peer infos and configuration labels arrive with activation.
 */
class SessionInformation(
    val dravozaKey: String,
    val bundleId: String,
    val property: String?,
    val media: Media,
    val proxyPort: Int,
    val qosType: String
) {
    class Media(val contentId: String, val originalUrl: HttpUrl, val format: StreamFormat, val latency: Int)

    @Volatile
    var peerInfos: PeerIdNToken = PeerIdNToken("", "")
        private set

    @Volatile
    var peerAgentConfLabel: String = "UNDEFINED"

    @Volatile
    var sdkConfLabel: String = "UNDEFINED"

    fun setPeerInfos(peerId: String, token: String) {
        peerInfos = PeerIdNToken(peerId, token)
    }
}

/*
 * Builds one WebRTC peer connection factory from the given settings and creates connections that
 * share its STUN server list and TCP candidate policy. The factory is created once in init.
 * Options are applied only when enableOptions is set; otherwise the library defaults stay. dispose
 * releases the factory.
 */
package io.dravoza.dna.core.peer

import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger

import org.webrtc.PeerConnection

class PeerConnectionFactory(private val enableTcpIceCandidate: Boolean,
                            stunServers: Array<String>,
                            enableOptions: Boolean,
                            networkIgnoreMask: Int,
                            enableNetworkMonitor: Boolean,
                            enableEncryption: Boolean
) {
    /**
     * Each address string becomes one IceServer, built once and reused for every connection.
     */
    private val iceServers = stunServers.map(PeerConnection.IceServer::builder)
        .map(PeerConnection.IceServer.Builder::createIceServer)
        .toList()
    private val peerConnectionFactory: org.webrtc.PeerConnectionFactory

    init {
        Logger.d(LogScope.P2P) { "[WEBRTC] enableOptions:$enableOptions " +
                " networkIgnoreMask:$networkIgnoreMask" +
                " enableNetworkMonitor:$enableNetworkMonitor" +
                " enableEncryption:$enableEncryption" +
                " enableTcpIceCandidate:$enableTcpIceCandidate" +
                " stunServers:${stunServers.map { it }}" }
        val builder = org.webrtc.PeerConnectionFactory.builder()
        if (enableOptions) {
            val options = org.webrtc.PeerConnectionFactory.Options()
            options.networkIgnoreMask = networkIgnoreMask
            // The library's flags are negatives, so each enable setting is inverted here.
            options.disableNetworkMonitor = !enableNetworkMonitor
            options.disableEncryption = !enableEncryption
            builder.setOptions(options)
            Logger.d(LogScope.P2P) { "[WEBRTC] networkIgnoreMask:${options.networkIgnoreMask}" +
                    " disableNetworkMonitor:${options.disableNetworkMonitor}" +
                    " disableEncryption:${options.disableEncryption}" }
        }
        // This runs after setOptions, so the options are part of the built factory.
        peerConnectionFactory = builder.createPeerConnectionFactory()
    }

    fun createPeerConnection(observer: PeerConnection.Observer): PeerConnection {
        val configuration = PeerConnection.RTCConfiguration(iceServers)
        configuration.tcpCandidatePolicy = if (enableTcpIceCandidate)
            PeerConnection.TcpCandidatePolicy.ENABLED else PeerConnection.TcpCandidatePolicy.DISABLED
        // The !! throws NullPointerException if the library returns null instead of a connection.
        return peerConnectionFactory.createPeerConnection(configuration, observer)!!
    }

    fun dispose() = peerConnectionFactory.dispose()
}

/*
 * Callbacks from a peer data channel to PeerDataChannelPool: session descriptions ready to send,
 * the channel opening, disconnecting or timing out, a low send buffer, and incoming data. Each
 * callback names its connection by connectionId.
 */
package io.dravoza.dna.core.peer

import java.nio.ByteBuffer

/**
 * Events of the peer data channels, handled by PeerDataChannelPool.
 */
internal interface PeerDataChannelListener {
    fun onOfferReady(remotePeerId: String, connectionId: String, sessionDescription: String)
    fun onAnswerReady(remotePeerId: String, connectionId: String, accepted: Boolean, protocolVersion: Version, sessionDescription: String)
    fun onChannelOpen(connectionId: String, remotePeerId: String, protocolVersion: Version, priority: Boolean, timeToOpen: Long)
    fun onChannelDisconnect(connectionId: String, remotePeerId: String)
    fun onChannelTimeout(connectionId: String, remotePeerId: String)
    fun onBufferAmountLow(connectionId: String)
    /**
     * binary and byteBuffer carry one received message as it came off the channel.
     */
    fun onDataReceived(connectionId: String, binary: Boolean, byteBuffer: ByteBuffer)
}

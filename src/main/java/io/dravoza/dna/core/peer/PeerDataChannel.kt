/*
 * Read-only view of one WebRTC peer connection and its data channel, covering identity, buffered
 * bytes, ICE and signaling state and SDP description flags, plus sending and closing.
 */
package io.dravoza.dna.core.peer

import org.webrtc.DataChannel
import org.webrtc.PeerConnection

interface PeerDataChannel {
    val remotePeerId: String
    val bufferedAmount: Long
    val iceConnectionState: PeerConnection.IceConnectionState
    val signalingState: PeerConnection.SignalingState
    val iceGatheringState: PeerConnection.IceGatheringState
    val hasLocalDescription: Boolean
    val hasLocalDescriptionWithStun: Boolean
    val hasRemoteDescription: Boolean
    val hasRemoteDescriptionWithStun: Boolean
    /**
     * connectionId is the key SimplePeerDataChannel attaches to its listener callbacks.
     */
    val connectionId: String
    val connectionNumber: Int

    fun send(buffer: DataChannel.Buffer): Boolean
    val isOpen: Boolean
    suspend fun details(): String
    fun close()
}

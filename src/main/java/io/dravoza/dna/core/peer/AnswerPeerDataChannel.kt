/*
 * Runs the answering side of a WebRTC data-channel connection to a remote peer. The constructor
 * applies the remote offer and asks for an answer, and onCreateSuccess installs that answer
 * locally. Once ICE gathering completes, the full local description, candidates included, goes to
 * the listener through onAnswerReady. The channel itself is created by the remote side and arrives
 * in onDataChannel, which reports it open, while onStateChange tracks its state for isOpen and
 * send. A timer started at construction reports a timeout unless the channel arrives, the channel
 * closes, or close runs first.
 */
package io.dravoza.dna.core.peer

import io.dravoza.dna.core.log.QALogging
import io.dravoza.dna.core.log.QALogging.P2P.SDPType
import io.dravoza.dna.core.utils.serializeDetails
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.webrtc.DataChannel
import org.webrtc.PeerConnection
import org.webrtc.SessionDescription

internal class AnswerPeerDataChannel(
        private val protocolVersion: Version,
        peerConnectionFactory: PeerConnectionFactory,
        remoteSessionDescription: String,
        context: CoroutineContext,
        timeout: Long,
        peerDataChannelListener: PeerDataChannelListener,
        remotePeerId: String,
        connectionId: String,
        index: Int
) : SimplePeerDataChannel(peerDataChannelListener, remotePeerId, connectionId, index) {

    /**
     * Null until the remote side's channel arrives in onDataChannel, and null again after close.
     */
    private var dataChannel: DataChannel? = null
    private val peerConnection = peerConnectionFactory.createPeerConnection(this)
    /**
     * Written by onStateChange and read by isOpen; it stays null until the first state change, so
     * send refuses data until then.
     */
    private val dataChannelStateRef: AtomicReference<DataChannel.State?> = AtomicReference(null)

    private val timeoutJob: Job

    init {
        QALogging.P2P.logSDP(this, SDPType.REMOTE, remoteSessionDescription)
        this._hasRemoteDescription.set(true)
        // "typ srflx" marks a STUN server-reflexive candidate in the remote offer.
        this._hasRemoteDescriptionWithStun.set(remoteSessionDescription.contains(STUN_ICE_CANDIDATE))
        peerConnection.setRemoteDescription(this, SessionDescription(SessionDescription.Type.OFFER, remoteSessionDescription))
        peerConnection.createAnswer(this, mediaConstraint())

        // Fires onChannelTimeout once after timeout milliseconds; onDataChannel, a closing or
        // closed state, and close all cancel it.
        timeoutJob = GlobalScope.launch(context) {
            delay(timeout)
            peerDataChannelListener.onChannelTimeout(connectionId, remotePeerId)
        }
    }

    override val isOpen: Boolean
        get() = this.dataChannelStateRef.get() == DataChannel.State.OPEN

    /**
     * Synchronized with send so no message goes out while the channel is being torn down; the
     * observer is removed first, so closing here raises no onStateChange or disconnect callback.
     */
    @Synchronized
    override fun close() {
        this.timeoutJob.cancel()
        dataChannel?.unregisterObserver()
        dataChannel?.close()
        dataChannel?.dispose()
        dataChannel = null
        this.peerConnection.close()
        this.peerConnection.dispose()
    }

    override fun internalBufferAmount(): Long {
        // Reports 0 before the channel arrives and after close.
        return this.dataChannel?.bufferedAmount() ?: 0
    }

    /**
     * Wraps the callback-based stats query in a suspend call; a failure while serializing the
     * report resumes the caller with that exception.
     */
    override suspend fun details() = suspendCoroutine<String> { cont ->
        peerConnection.getStats { statsReport ->
            try {
                cont.resume(statsReport.serializeDetails())
            } catch (e: Exception) {
                cont.resumeWithException(e)
            }
        }
    }

    override fun onCreateSuccess(sessionDescription: SessionDescription) {
        QALogging.P2P.logSDP(this, SDPType.LOCAL_NAKED, sessionDescription.description)
        peerConnection.setLocalDescription(this, sessionDescription)
    }

    override fun onDataChannel(dc: DataChannel) {
        this.timeoutJob.cancel()
        this.dataChannel = dc
        dc.registerObserver(this)
        // Reports the channel open as soon as it arrives, passing false where the offering side
        // passes true, plus the milliseconds elapsed since creationTimestamp.
        this.peerDataChannelListener.onChannelOpen(connectionId, remotePeerId, protocolVersion, false, System.currentTimeMillis() - creationTimestamp)
    }

    override fun onIceGatheringChange(iceGatheringState: PeerConnection.IceGatheringState) {
        QALogging.P2P.logState(this, iceGatheringState)
        this._iceGatheringState.set(iceGatheringState)
        if (PeerConnection.IceGatheringState.COMPLETE == iceGatheringState) {
            val localDesc = this.peerConnection.localDescription.description
            this._hasLocalDescription.set(true)
            this._hasLocalDescriptionWithStun.set(localDesc.contains(STUN_ICE_CANDIDATE))
            QALogging.P2P.logSDP(this, SDPType.LOCAL_FULL, localDesc)
            this.peerDataChannelListener.onAnswerReady(remotePeerId, connectionId, true, protocolVersion, localDesc)
        }
    }

    override fun onStateChange() {
        val state = this.dataChannel?.state()
        if (state != null) {
            QALogging.P2P.logState(this, state)
        }
        this.dataChannelStateRef.set(state)

        // Both CLOSING and CLOSED notify the listener, so a shutdown observed in both states
        // produces two disconnect calls.
        if (DataChannel.State.CLOSED == state || DataChannel.State.CLOSING == state) {
            this.timeoutJob.cancel()
            this.peerDataChannelListener.onChannelDisconnect(connectionId, remotePeerId)
        }
    }

    @Synchronized
    override fun send(data: DataChannel.Buffer): Boolean {
        if (isOpen) {
            QALogging.P2P.logP2PMessageSend(this, data)
            return dataChannel?.send(data) ?: false
        }
        return false
    }

}

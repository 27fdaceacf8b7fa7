/*
 * Runs the offering side of a WebRTC data-channel connection to a remote peer. The constructor
 * creates the data channel itself, registers as its observer and asks for an offer, and
 * onCreateSuccess installs that offer locally. Once ICE gathering completes, the full local
 * description goes to the listener through onOfferReady. The caller must then hand the remote
 * answer to onAnswer, which applies it and records the peer's protocol version. onStateChange
 * reports the channel open on OPEN and disconnected on closing, cancelling the timeout timer
 * started at construction in either case.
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

internal class OfferPeerDataChannel(
        peerConnectionFactory: PeerConnectionFactory,
        context: CoroutineContext,
        timeout: Long,
        peerDataChannelListener: PeerDataChannelListener,
        remotePeerId: String,
        connectionId: String,
        index: Int
) : SimplePeerDataChannel(peerDataChannelListener, remotePeerId, connectionId, index) {

    private val peerConnection = peerConnectionFactory.createPeerConnection(this)
    private val dataChannelStateRef: AtomicReference<DataChannel.State?> = AtomicReference(null)
    /**
     * Stays UNKNOWN until onAnswer runs; onChannelOpen reports whatever value is held when the
     * channel reaches OPEN.
     */
    private var protocolVersion: Version = Version.UNKNOWN

    private val dataChannel: DataChannel
    private val timeoutJob: Job

    init {
        // Unordered delivery with at most one retransmission per message, so messages may arrive
        // out of order or be lost.
        val init = DataChannel.Init().apply {
            ordered = false
            maxRetransmits = 1
        }
        // Labelled with connectionId; the non-null assertion throws if the connection cannot
        // create the channel, so construction fails.
        dataChannel = peerConnection.createDataChannel(connectionId, init)!!
        dataChannel.registerObserver(this)
        peerConnection.createOffer(this, mediaConstraint())

        timeoutJob = GlobalScope.launch(context) {
            delay(timeout)
            peerDataChannelListener.onChannelTimeout(connectionId, remotePeerId)
        }
    }

    override val isOpen: Boolean
        get() = this.dataChannelStateRef.get() == DataChannel.State.OPEN

    /**
     * Synchronized with send; unregistering the observer first keeps this teardown from triggering
     * onStateChange or a disconnect callback.
     */
    @Synchronized
    override fun close() {
        this.timeoutJob.cancel()
        dataChannel.unregisterObserver()
        dataChannel.close()
        dataChannel.dispose()
        this.peerConnection.close()
        this.peerConnection.dispose()
    }

    /**
     * Bytes queued but not yet sent; unlike the answering side, the channel always exists here.
     */
    override fun internalBufferAmount(): Long = this.dataChannel.bufferedAmount()

    /**
     * Suspends until the stats callback delivers its report; a serialization failure is rethrown
     * to the caller.
     */
    override suspend fun details() = suspendCoroutine<String> {
        peerConnection.getStats { rtcStatsReport ->
            try {
                it.resume(rtcStatsReport.serializeDetails())
            } catch (e: Exception) {
                it.resumeWithException(e)
            }
        }
    }

    override fun onCreateSuccess(sessionDescription: SessionDescription) {
        QALogging.P2P.logSDP(this, SDPType.LOCAL_NAKED, sessionDescription.description)
        peerConnection.setLocalDescription(this, sessionDescription)
    }

    override fun onIceGatheringChange(iceGatheringState: PeerConnection.IceGatheringState) {
        QALogging.P2P.logState(this, iceGatheringState)
        this._iceGatheringState.set(iceGatheringState)

        if (PeerConnection.IceGatheringState.COMPLETE == iceGatheringState) {
            val localDesc = this.peerConnection.localDescription.description
            QALogging.P2P.logSDP(this, SDPType.LOCAL_FULL, localDesc)
            this._hasLocalDescription.set(true)
            this._hasLocalDescriptionWithStun.set(localDesc.contains(STUN_ICE_CANDIDATE))
            this.peerDataChannelListener.onOfferReady(remotePeerId, connectionId, localDesc)
        }
    }

    override fun onStateChange() {
        val state = this.dataChannel.state()
        QALogging.P2P.logState(this, state)
        this.dataChannelStateRef.set(state)

        // Open is reported only on the OPEN transition; other states, such as CONNECTING, are
        // ignored.
        when (state) {
            DataChannel.State.OPEN -> {
                this.timeoutJob.cancel()
                this.peerDataChannelListener.onChannelOpen(connectionId, remotePeerId, protocolVersion, true, System.currentTimeMillis() - creationTimestamp)
            }
            DataChannel.State.CLOSING,
            DataChannel.State.CLOSED -> {
                this.timeoutJob.cancel()
                this.peerDataChannelListener.onChannelDisconnect(connectionId, remotePeerId)
            }
            else -> {
            }
        }
    }

    /**
     * Expected after onOfferReady has delivered the offer to the remote peer; it applies the
     * remote description as an ANSWER and keeps protocolVersion for the later open report.
     */
    fun onAnswer(remoteSessionDescription: String, protocolVersion: Version) {
        QALogging.P2P.logSDP(this, SDPType.REMOTE, remoteSessionDescription)

        this._hasRemoteDescription.set(true)
        this._hasRemoteDescriptionWithStun.set(remoteSessionDescription.contains(STUN_ICE_CANDIDATE))

        peerConnection.setRemoteDescription(this, SessionDescription(SessionDescription.Type.ANSWER, remoteSessionDescription))
        this.protocolVersion = protocolVersion
    }

    @Synchronized
    override fun send(data: DataChannel.Buffer): Boolean {
        if (this.isOpen) {
            QALogging.P2P.logP2PMessageSend(this, data)
            return dataChannel.send(data)
        }
        return false
    }

}

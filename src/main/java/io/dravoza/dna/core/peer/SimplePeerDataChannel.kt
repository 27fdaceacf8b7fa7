/*
 * Abstract base that takes WebRTC peer-connection, SDP and data-channel callbacks and turns them
 * into state readable through PeerDataChannel. Signaling and ICE connection changes are logged and
 * stored in atomic holders. Candidate events are only logged, and most other callbacks do nothing.
 * Buffered-amount changes are checked against a fixed threshold so the listener hears when the
 * send buffer drains, and incoming messages go to the same listener. Subclasses supply the buffer
 * reading and set the description and gathering flags.
 */
package io.dravoza.dna.core.peer

import io.dravoza.dna.core.log.QALogging

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.RtpReceiver
import org.webrtc.SdpObserver

internal abstract class SimplePeerDataChannel constructor(
    protected val peerDataChannelListener: PeerDataChannelListener,
    override val remotePeerId: String,
    override val connectionId: String,
    override val connectionNumber: Int
) : PeerDataChannel, PeerConnection.Observer, SdpObserver, DataChannel.Observer {

    /**
     * Wall-clock milliseconds at construction, visible to subclasses.
     */
    protected val creationTimestamp = System.currentTimeMillis()
    /**
     * True while the last buffered reading was above BUFFER_TRESHOLD, and this drives the
     * low-water notification.
     */
    private var bufferHigh = AtomicBoolean(false)

    private var _bufferedAmount = AtomicLong(0)
    override val bufferedAmount get() = _bufferedAmount.get()

    /**
     * The subclass supplies the current queued byte count, and onBufferedAmountChange reads this
     * rather than its argument.
     */
    abstract fun internalBufferAmount() : Long

    private val _iceConnectionState = AtomicReference(PeerConnection.IceConnectionState.NEW)
    override val iceConnectionState: PeerConnection.IceConnectionState get() = _iceConnectionState.get()

    /**
     * Starts as CLOSED and is only replaced by onSignalingChange.
     */
    private val _signalingState = AtomicReference(PeerConnection.SignalingState.CLOSED)
    override val signalingState: PeerConnection.SignalingState get() = _signalingState.get()

    /**
     * This and the flags below are written by subclasses, and this class only exposes them.
     */
    protected val _iceGatheringState = AtomicReference(PeerConnection.IceGatheringState.NEW)
    override val iceGatheringState: PeerConnection.IceGatheringState get() = _iceGatheringState.get()

    protected val _hasLocalDescription = AtomicBoolean(false)
    override val hasLocalDescription get() = _hasLocalDescription.get()

    protected val _hasRemoteDescription = AtomicBoolean(false)
    override val hasRemoteDescription get() = _hasRemoteDescription.get()

    protected val _hasLocalDescriptionWithStun = AtomicBoolean(false)
    override val hasLocalDescriptionWithStun get() = _hasLocalDescriptionWithStun.get()

    protected val _hasRemoteDescriptionWithStun = AtomicBoolean(false)
    override val hasRemoteDescriptionWithStun get() = _hasRemoteDescriptionWithStun.get()

    /**
     * Asks to receive no audio or video and adds DTLS-SRTP key agreement as an optional
     * constraint.
     */
    protected fun mediaConstraint(): MediaConstraints {
        val constraint = MediaConstraints()
        constraint.mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveVideo", "false"))
        constraint.mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveAudio", "false"))
        constraint.optional.add(MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"))
        return constraint
    }

    /*
       PeerConnection.Observer part
   */
    override fun onSignalingChange(signalingState: PeerConnection.SignalingState) {
        QALogging.P2P.logState(this, signalingState)
        _signalingState.set(signalingState)
    }

    override fun onIceConnectionChange(iceConnectionState: PeerConnection.IceConnectionState) {
        QALogging.P2P.logState(this, iceConnectionState)
        _iceConnectionState.set(iceConnectionState)
    }

    /**
     * Candidates are only logged here, with true marking an addition and false, in the loop below,
     * a removal.
     */
    override fun onIceCandidate(iceCandidate: IceCandidate) {
        QALogging.P2P.logIceCandidateChange(this, true, iceCandidate)
    }

    override fun onIceCandidatesRemoved(iceCandidates: Array<out IceCandidate>) {
        for (it in iceCandidates) {
            QALogging.P2P.logIceCandidateChange(this, false, it)
        }
    }

    override fun onAddStream(mediaStream: MediaStream) {}
    override fun onRemoveStream(mediaStream: MediaStream) {}
    override fun onDataChannel(dataChannel: DataChannel) {}
    override fun onRenegotiationNeeded() {}
    override fun onAddTrack(rtpReceiver: RtpReceiver, mediaStreams: Array<out MediaStream>) {}

    override fun onIceConnectionReceivingChange(receiving: Boolean) {}

    /*
        SdpObserver part
    */

    override fun onCreateFailure(s: String) {}
    override fun onSetFailure(s: String) {}
    override fun onSetSuccess() {}


    /*
        DataChannel.Observer part
     */
    override fun onBufferedAmountChange(amount: Long) {

        // Example with the threshold at 15000: a reading of 20000 sets the flag, and a later
        // reading of 9000 swaps it to false and, since it was true, calls onBufferAmountLow once.
        val bufferedAmount = internalBufferAmount()

        // getAndSet returns the previous state, so the listener fires only on a high-to-low change
        // and not on every low reading.
        val wasHigh = bufferHigh.getAndSet(bufferedAmount > BUFFER_TRESHOLD)

        if (wasHigh && bufferedAmount < BUFFER_TRESHOLD) {
            peerDataChannelListener.onBufferAmountLow(connectionId)
        }
        // This is stored last, so bufferedAmount still shows the old value while the listener call
        // runs.
        _bufferedAmount.set(bufferedAmount)
    }


    override fun onMessage(buffer: DataChannel.Buffer) {
        QALogging.P2P.logP2PMessageReceived(this, buffer)

        // Passes the binary flag and the payload buffer to the listener, tagged with connectionId.
        peerDataChannelListener.onDataReceived(connectionId, buffer.binary, buffer.data)
    }

    override fun onStateChange() {}

    companion object {
        /**
         * SDP candidate-type marker for server-reflexive candidates, the kind learned through
         * STUN.
         */
        const val STUN_ICE_CANDIDATE = "typ srflx"
        private const val BUFFER_TRESHOLD = 15000L
    }



}

/*
 * Receives offers and answers relayed by the signaling server; sessionDescription is nullable, so
 * handlers must check it before using it.
 */
package io.dravoza.dna.core.peer.signaling

import io.dravoza.dna.core.peer.Version

/**
 * Offers and answers arriving from the signaling server.
 */
internal interface SignalingListener {
    fun onOfferReceived(remotePeerId: String, connectionId: String, protocolVersion: Version, sessionDescription: String?)
    fun onAnswerReceived(remotePeerId: String, connectionId: String, accepted: Boolean, protocolVersion: Version, sessionDescription: String?)
}

/*
 * Holds the fields decoded from one incoming signaling message. sdp is nullable because the
 * decoder's result is passed through as is.
 */
package io.dravoza.dna.core.peer.signaling

import io.dravoza.dna.core.peer.Version
import io.dravoza.dna.schemas.SignalingMessages

internal data class RawMessage (
    val type: SignalingMessages.ConnectionMessage.Type,
    val senderId: String,
    val connectionId: String,
    val protocolVersion: Version,
    val sdp: String?,
    val accepted: Boolean
)

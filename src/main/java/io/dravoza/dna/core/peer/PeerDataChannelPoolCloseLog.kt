/*
 * Logs the remote peer id and the given connection id under the P2P scope, then closes the
 * channel.
 */
package io.dravoza.dna.core.peer

import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger

internal fun closeDataChannelLogged(dataChannel: PeerDataChannel, connectionId: String) {
    Logger.d(LogScope.P2P) {
        "[CONNECTION] PeerConnection closed -> remotePeerId:${dataChannel.remotePeerId} connectionId:$connectionId"
    }
    dataChannel.close()
}

package io.dravoza.dna.core.peer

import io.dravoza.dna.core.log.LogLevel
import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger

/**
 * Logs at DEBUG under the P2P scope, then closes. The message is built only when DEBUG is enabled,
 * but the channel is always closed.
 */
internal fun closeDataChannelLogged(dataChannel: PeerDataChannel, connectionId: String) {
    val scopes = arrayOf(LogScope.P2P)
    val level = LogLevel.DEBUG
    if (Logger.shouldLog(level)) {
        val message = Logger.logBuilder.makeFullLog(
            level,
            "[CONNECTION] PeerConnection closed -> remotePeerId:${dataChannel.remotePeerId} connectionId:$connectionId",
            null,
            scopes
        )
        Logger.sink.write(level, "[DNA]", message)
    }
    dataChannel.close()
}

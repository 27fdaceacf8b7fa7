/*
 * Adapts a PlayerInteractor to the suspend PlayerWrapper interface, passing each call straight
 * through without changing values.
 */
package io.dravoza.dna.core.media

import io.dravoza.dna.core.PlayerInteractor
import io.dravoza.dna.core.TimeRange

class DefaultPlayerWrapper(
    private val playerInteractor: PlayerInteractor
) : PlayerWrapper {
    override suspend fun getBufferTarget(): Double {
        return playerInteractor.bufferTarget()
    }

    override suspend fun getPlaybackInformation(): PlaybackInformation {
        // Playback time is read before the loaded ranges, as two separate interactor calls
        // combined into one result.
        return PlaybackInformation(
            playerInteractor.playbackTime(),
            playerInteractor.loadedTimeRanges()
        )
    }

    override suspend fun getPlaybackPosition(): Long {
        return playerInteractor.playbackTime()
    }

    override suspend fun getTimeRanges(): List<TimeRange> {
        return playerInteractor.loadedTimeRanges()
    }

    override suspend fun setBufferTarget(bufferTarget: Double) {
        playerInteractor.setBufferTarget(bufferTarget)
    }
}

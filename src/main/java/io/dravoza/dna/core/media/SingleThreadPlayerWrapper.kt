/*
 * Runs each PlayerInteractor call inside one player coroutine context, so suspending callers on
 * any thread reach the player there. The context is chosen once at construction: a Handler
 * dispatcher on the given looper, otherwise the supplied context.
 */
package io.dravoza.dna.core.media

import android.os.Handler
import android.os.Looper
import io.dravoza.dna.core.PlayerInteractor
import io.dravoza.dna.core.TimeRange
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.withContext

internal class SingleThreadPlayerWrapper(
    private val playerInteractor: PlayerInteractor,
    looper: Looper? = null,
    playerContext: CoroutineContext? = null
): PlayerWrapper {

    // A given looper takes precedence over the supplied context
    private val playerContext: CoroutineContext =
        looper?.let { Handler(it).asCoroutineDispatcher("playerContext") } ?: playerContext!!

    override suspend fun getBufferTarget(): Double = withContext(playerContext) {
        playerInteractor.bufferTarget()
    }

    override suspend fun setBufferTarget(
        bufferTarget: Double
    ) = withContext(playerContext) {
        playerInteractor.setBufferTarget(bufferTarget)
    }

    /**
     * Both values are read inside one withContext block, so position and ranges come from a single
     * dispatch rather than two separate switches.
     */
    override suspend fun getPlaybackInformation(): PlaybackInformation = withContext(playerContext) {
        PlaybackInformation(
            playbackPosition = playerInteractor.playbackTime(),
            timeRanges = playerInteractor.loadedTimeRanges()
        )
    }

    override suspend fun getPlaybackPosition(): Long = withContext(playerContext) {
        playerInteractor.playbackTime()
    }

    override suspend fun getTimeRanges(): List<TimeRange> = withContext(playerContext) {
        return@withContext playerInteractor.loadedTimeRanges()
    }
}

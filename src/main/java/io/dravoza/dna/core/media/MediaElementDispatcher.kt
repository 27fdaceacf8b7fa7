/*
 * Polls the player for its position and time ranges and passes them to every watcher, in a
 * coroutine launched by start and cancelled by close or the next start. The waits between polls
 * come in turn from refreshSequence, so the loop ends once the sequence runs out. A failing
 * watcher is reported and the rest still run.
 */
package io.dravoza.dna.core.media

import io.dravoza.dna.core.context.bean.AutoStartable
import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.utils.handleException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@DnaBean
class MediaElementDispatcher(private val mediaElementWatchers: List<MediaElementWatcher>,
                             private val playerWrapper: PlayerWrapper,
                             private val context: CoroutineContext,
                             private val refreshSequence: Sequence<Long>) : AutoCloseable, AutoStartable {

    private var mediaWatcherJob: Job? = null

    override fun close() {
        mediaWatcherJob?.cancel()
    }

    internal fun mediaWatcherJob(): Job {
        return GlobalScope.launch(context) {
            val iterator = refreshSequence.iterator()
            while (this.isActive && iterator.hasNext()) {
                updateMediaElement()
                // Polls before each wait; a sequence of 1000 then 2000 gives two polls 1000 ms
                // apart, a final 2000 ms wait, then the job ends.
                delay(iterator.next())
            }
        }
    }

    override fun start() {
        // Cancelling first keeps repeated start calls from leaving two loops running.
        mediaWatcherJob?.cancel()
        mediaWatcherJob = mediaWatcherJob()
    }

    internal suspend fun updateMediaElement() {
        try {
            val mediaInformation = playerWrapper.getPlaybackInformation()
            mediaElementWatchers.forEach {
                try {
                    it.onMediaElement(mediaInformation.playbackPosition, mediaInformation.timeRanges)
                } catch (e: Exception) {
                    handleException(e)
                }
            }
        } catch (e: Exception) {
            handleException(MediaWatcherException("Media watcher gathering error", cause = e))
        }
    }
}

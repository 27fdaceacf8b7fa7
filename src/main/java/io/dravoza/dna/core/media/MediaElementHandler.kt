/*
 * Builds one Panama.updateMediaElement script call from a position and time ranges and runs it
 * through the CallExecutor.
 */
package io.dravoza.dna.core.media

import io.dravoza.dna.core.TimeRange
import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.js.CallExecutor
import io.dravoza.dna.core.utils.appendWithComma
import io.dravoza.dna.core.utils.deleteLastChar
import io.dravoza.dna.core.utils.encodeAndAppend
import io.dravoza.dna.core.utils.encodeAndAppendWithComma

@DnaBean
class MediaElementHandler(private val callExecutor: CallExecutor) {

    private val defaultTimeRange = StringBuilder().encodeAndAppend(TimeRange(0, 0)).toString()

    fun updateMediaElement(playbackPosition: Long, timeRanges: List<TimeRange>) {
        val updateMediaElementCall = StringBuilder()

        updateMediaElementCall.append("Panama.updateMediaElement(")
        // Milliseconds become seconds, so 4500 is sent as 4.5.
        updateMediaElementCall.appendWithComma(playbackPosition / 1000.0)

        // Several ranges are each appended with a comma and the final character is dropped
        // afterwards.
        when (timeRanges.size) {
            // An empty list still sends one (0, 0) range, so the call always carries a range
            // argument.
            0 -> updateMediaElementCall.append(defaultTimeRange)
            1 -> updateMediaElementCall.encodeAndAppend(timeRanges.single())
            else -> timeRanges.forEach { updateMediaElementCall.encodeAndAppendWithComma(it) }
                    .also { updateMediaElementCall.deleteLastChar() }
        }

        updateMediaElementCall.append(");")

        callExecutor.execute(updateMediaElementCall.toString())
    }
}

/*
 * Holds pending segment calls keyed by request id until a JavaScript callback claims them. The map
 * is concurrent because the handler adds entries and bridge callbacks remove them.
 */
package io.dravoza.dna.core.binary

import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger

import java.util.concurrent.ConcurrentHashMap

@DnaBean
internal class SegmentCallBackStore : AutoCloseable {

    private val callbackStore = ConcurrentHashMap<String, SegmentCall>()

    override fun close() {
        callbackStore.values.forEach(SegmentCall::cancel)
        callbackStore.clear()
    }

    fun getAndRemove(id: String): SegmentCall? = callbackStore.remove(id)

    fun putOrReplace(id: String, segmentCall: SegmentCall): SegmentCall? {
        // An existing entry for the same id has override() called on it and is returned.
        return callbackStore.put(id, segmentCall)?.also {
            Logger.d(LogScope.BINARY, LogScope.P2P, LogScope.JS) { "[SEGMENT] Segment overridden -> $it" }
            it.override()
        }
    }
}

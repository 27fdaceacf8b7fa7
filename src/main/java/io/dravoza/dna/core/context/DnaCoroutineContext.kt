package io.dravoza.dna.core.context

import io.dravoza.dna.core.utils.addPathSegment
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import okhttp3.HttpUrl

/**
 * Carries the session's backend addresses in the coroutine context. The router answers the
 * availability zone path; once known, backend and data calls go to the router URL under that path.
 */
class DnaCoroutineContext(val routerUrl: HttpUrl) : AbstractCoroutineContextElement(Key) {

    companion object Key : CoroutineContext.Key<DnaCoroutineContext>

    @Volatile
    var backendUrl: HttpUrl = routerUrl
        private set

    val dataUrl: HttpUrl
        get() = backendUrl

    fun updateAvailabilityZone(path: String) {
        backendUrl = routerUrl.addPathSegment(path)
    }
}

/*
 * Lets WebRTC load native libraries through ReLinker with the application context, and logs any
 * failure and returns false instead of throwing.
 */
package io.dravoza.dna.core.utils

import android.content.Context
import com.getkeepsafe.relinker.ReLinker
import io.dravoza.dna.core.log.Logger
import org.webrtc.NativeLibraryLoader
import java.lang.ref.WeakReference

internal class RelinkerLibraryLoader(context: Context) : NativeLibraryLoader {

    /**
     * The weak reference keeps the loader from holding the context alive; once the context is
     * collected, null is passed to ReLinker.
     */
    private val contextRef = WeakReference<Context>(context)

    override fun load(libraryName: String): Boolean {
        return try {
            ReLinker.loadLibrary(contextRef.get()?.applicationContext, libraryName)
            true
        } catch (e: Exception) {
            Logger.error(e)
            false
        }
    }
}

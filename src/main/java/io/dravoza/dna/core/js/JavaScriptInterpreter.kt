/*
 * Runs JavaScript calls three ways: suspending for a string result, fire-and-forget, or through a
 * callback.
 */
package io.dravoza.dna.core.js

import android.webkit.ValueCallback

interface JavaScriptInterpreter: AutoCloseable {

    suspend fun interpretString(call: String): String?

    fun interpretVoid(call: String)

    fun postString(call: String, resultCallback: ValueCallback<String>?)

}

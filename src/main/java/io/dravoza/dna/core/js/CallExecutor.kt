package io.dravoza.dna.core.js

import android.webkit.ValueCallback

interface CallExecutor: AutoCloseable {

    /**
     * Submit JavaScript call to native.
     *
     * @param call String formatted as JavaScript call
     */
    fun execute(call: String)

    /**
     * Submit JavaScript call to native.
     * Suspend until the call result is available.
     *
     * @param call String formatted as JavaScript call
     * @return The result of the call, or null if not available
     */
    suspend fun executeString(call: String): String?

    /**
     * Submit JavaScript call to native, and stream the result asynchronously
     *
     * @param call String formatted as JavaScript call
     * @param resultCallback Callback passed to the async call
     */
    fun postString(call: String, resultCallback: ValueCallback<String>)

    /**
     * Supplies the interpreter that calls run on. DefaultCallExecutor runs calls queued before
     * this, in order.
     */
    fun register(javaScriptInterpreter: JavaScriptInterpreter)

}

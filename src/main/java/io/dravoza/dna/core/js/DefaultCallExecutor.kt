/*
 * Sends JavaScript calls to a registered JavaScriptInterpreter. Fire-and-forget calls made before
 * registration are queued, then replayed in arrival order when register runs. close disables the
 * executor for good: later calls are dropped or answered with null, and register is ignored.
 */
package io.dravoza.dna.core.js

import android.webkit.ValueCallback
import io.dravoza.dna.core.context.bean.DnaBean
import java.util.ArrayDeque

/**
 * Default implementation of [CallExecutor].
 * The call are : executed right away if the [JavaScriptInterpreter] is available, or put in a
 * queue and executed when it is registered
 */
@DnaBean(disposable = false)
class DefaultCallExecutor: CallExecutor {

    private val callExecutionQueue = ArrayDeque<String>()

    @Volatile private var disabled: Boolean = false

    @Volatile private var javaScriptInterpreter: JavaScriptInterpreter? = null

    @Synchronized
    override fun close() {
        disabled = true
        javaScriptInterpreter = null
        callExecutionQueue.clear()
    }

    @Synchronized
    override fun execute(call: String) {
        if (disabled.not()) {
            // interpretVoid returns Unit, so the queue is used only when no interpreter is set.
            javaScriptInterpreter?.interpretVoid(call) ?: callExecutionQueue.offer(call)
        }
    }

    override suspend fun executeString(call: String): String? {
        return if (disabled) {
            null
        } else {
            // Unlike execute, nothing is queued here: before registration the result is null.
            javaScriptInterpreter?.interpretString(call)
        }
    }

    override fun postString(call: String, resultCallback: ValueCallback<String>) {
        if (disabled) {
            resultCallback.onReceiveValue(null)
        } else {
            javaScriptInterpreter?.postString(call, resultCallback) ?: resultCallback.onReceiveValue(null)
        }
    }

    @Synchronized
    override fun register(javaScriptInterpreter: JavaScriptInterpreter) {
        if (disabled) return
        // Both methods are synchronized and the queue drains before the interpreter is stored, so
        // no execute can run ahead of queued calls.
        while (callExecutionQueue.isNotEmpty())
            callExecutionQueue.poll().run { javaScriptInterpreter.interpretVoid(this) }
        callExecutionQueue.clear()
        this.javaScriptInterpreter = javaScriptInterpreter
    }
}

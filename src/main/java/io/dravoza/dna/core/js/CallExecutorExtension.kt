/*
 * Extensions that build a JavaScript call string in a fresh StringBuilder, then hand it to execute
 * or executeString.
 */
@file:JvmName("CallExecutorKt")

package io.dravoza.dna.core.js

inline fun CallExecutor.buildAndExecute(builderAction: StringBuilder.() -> Unit) {
    val call = StringBuilder().apply(builderAction).toString()
    execute(call)
}

suspend inline fun CallExecutor.buildAndExecuteString(builderAction: StringBuilder.() -> Unit): String? {
    val call = StringBuilder().apply(builderAction).toString()
    return executeString(call)
}

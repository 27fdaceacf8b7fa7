/*
 * Helpers for building and reading org.json trees: they create nested object paths on demand,
 * increment counters, merge objects and flatten a configuration tree into the typed maps of
 * NativeConf. insert and node run a builder lambda on a nested or new child object and return the
 * receiver, so calls can be chained.
 */
package io.dravoza.dna.core.utils

import io.dravoza.dna.core.context.config.Configuration
import io.dravoza.dna.core.context.loader.NativeConf
import org.json.JSONArray
import org.json.JSONObject

/**
 * Throws JSONException on an empty array.
 */
fun JSONArray.first(): Any = get(0)

/**
 * Walks one level per name, reusing a child object or putting a new empty one. For example,
 * ("a","b") on {} gives {"a":{"b":{}}} and returns the inner object. A non-object value under a
 * name is overwritten, and no names returns the receiver.
 */
fun JSONObject.getOrInsertJSONObject(vararg names: String): JSONObject {
    var self: JSONObject = this

    names.forEach {
        val next = self.optJSONObject(it) ?: JSONObject().also { json ->
            self.put(it, json)
        }

        self = next
    }

    return self
}

/**
 * A missing key counts as 0, so the first call stores 1.
 */
inline fun JSONObject.increment(key: String, amount: Long = 1) = apply {
    put(key, optLong(key, 0) + amount)
}

inline fun JSONObject.insert(names: Array<String>, builder: JSONObject.() -> Unit): JSONObject =
    apply {
        getOrInsertJSONObject(*names).builder()
    }

@JvmName("insertNames")
inline fun JSONObject.insert(vararg names: String, builder: JSONObject.() -> Unit): JSONObject =
    insert(arrayOf(*names), builder)

fun JSONArray.isNotEmpty() = length() > 0

/**
 * Copies the top-level keys of other, overwriting keys that match. A null argument leaves the
 * receiver unchanged.
 */
fun JSONObject.merge(other: JSONObject?): JSONObject = apply {
    other?.let {
        it.keys().forEach { key -> putOpt(key, it.get(key)) }
    }
}

inline fun JSONObject.node(name: String, builder: JSONObject.() -> Unit): JSONObject =
    put(name, JSONObject().apply(builder))

/**
 * Stores the array only when it is non-empty and its first element is a String.
 */
fun JSONArray.parseArrayConfigurations(nativeConf: NativeConf, name: String) {
    if (isNotEmpty() && first() is String) {
        Array(length()) {
            getString(it)
        }.also { strings ->
            nativeConf.arrayStringConfigurations.put(name, strings)
        }
    }
}

/**
 * Nested objects join their keys with underscores, so {"net":{"timeout":5}} stores
 * numberConfigurations["net_timeout"] = 5. Values of any other type are ignored.
 */
fun JSONObject.parseConfigurations(nativeConf: NativeConf, prefix: String = "") {
    keys()?.forEach {
        val name = "$prefix$it"

        when (val value = opt(it)) {
            is Boolean -> nativeConf.booleanConfigurations[name] = value
            is String -> nativeConf.stringConfigurations[name] = value
            is Number -> nativeConf.numberConfigurations[name] = value
            is JSONArray -> value.parseArrayConfigurations(nativeConf, it)
            is JSONObject -> value.parseConfigurations(nativeConf, "${it}_")
        }
    }
}

fun <T> JSONObject.put(configuration: Configuration<out T>, value: T): JSONObject = apply {
    put(configuration.name, value)
}

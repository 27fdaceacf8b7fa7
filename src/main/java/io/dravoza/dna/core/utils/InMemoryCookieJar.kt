/*
 * Keeps OkHttp cookies in a map held in memory, keyed by name, domain and path. A later cookie
 * with the same three values replaces the earlier one. saveFromResponse stores every cookie it is
 * given, and loadForRequest returns only those that have not yet expired and that match the
 * request URL. Expired cookies are filtered out when read but are not removed from the map.
 */
package io.dravoza.dna.core.utils

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

class InMemoryCookieJar : CookieJar {
    private val cookieStore: MutableMap<CookieKey, Cookie> = hashMapOf()

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val now = System.currentTimeMillis()

        // An empty store returns early, without reading the clock value or filtering.
        return if (cookieStore.isNotEmpty())
            cookieStore.values
                .filter { it.expiresAt() > now && it.matches(url) }
                .toList()
        else emptyList()
    }

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        cookies.forEach {
            val key = CookieKey(it)
            // An already-expired cookie still overwrites its key, so a server sending an expired
            // copy hides the stored one from later loads.
            cookieStore[key] = it
        }
    }

    /**
     * Two keys are equal when name, domain and path all match. Value and expiry play no part in
     * equality.
     */
    private class CookieKey(cookie: Cookie) {
        private val name: String = cookie.name()
        private val domain: String = cookie.domain()
        private val path: String = cookie.path()

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (javaClass != other?.javaClass) {
                return false
            }

            val cookieKey = other as CookieKey

            if (name != cookieKey.name) {
                return false
            }
            if (domain != cookieKey.domain) {
                return false
            }
            return path == cookieKey.path
        }

        /**
         * Hashes the same three fields that equals compares, so equal keys always produce equal
         * hashes.
         */
        override fun hashCode(): Int {
            var result = name.hashCode()
            result = 31 * result + domain.hashCode()
            result = 31 * result + path.hashCode()
            return result
        }
    }
}

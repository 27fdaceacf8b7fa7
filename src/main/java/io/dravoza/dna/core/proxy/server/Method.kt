package io.dravoza.dna.core.proxy.server

/**
 * HTTP request methods; the proxy serves GET only.
 */
enum class Method {
    GET, HEAD, POST, PUT, DELETE, OPTIONS, PATCH, TRACE, CONNECT;

    companion object {
        fun lookup(method: String): Method? = values().find { it.name == method }
    }
}

package io.dravoza.dna.core.log

/**
 * The area a message comes from; scopes are written in brackets before the message.
 */
enum class LogScope {
    ANALYTICS, BACKEND, BINARY, HTTP, JS, MEDIA, MISC, P2P, PROXY, QA, SIGNALING, WATCHDOG
}

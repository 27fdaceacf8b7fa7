/*
 * Holds the throttling URLs, the poll interval in milliseconds, and whether polling stops after a
 * failed poll.
 */
package io.dravoza.dna.core.monitoring.upload

data class UploadThrottlingStrategy(
        val urls: List<String>,
        val pollIntervalMs: Long,
        val stopOnFailure: Boolean
) {

    private fun url(type: UTUrlType): String? = try {
        urls[type.ordinal]
    } catch (e: Throwable) {
        null
    }

}

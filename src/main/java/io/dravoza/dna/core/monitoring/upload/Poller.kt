package io.dravoza.dna.core.monitoring.upload

/**
 * A null result is a failed poll; UploadThrottler counts it and may stop polling.
 */
interface Poller {

    /**
     * Poll the config and stats url and return their result
     * Return null if the poll did not succeed
     */
    suspend fun poll(): Map<UTUrlType, String>?

}

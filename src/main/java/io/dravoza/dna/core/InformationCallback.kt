package io.dravoza.dna.core

/**
 * Receives the session's public statistics (DnaClient.fetchStats).
 */
interface InformationCallback {
    fun onInformation(state: State, cdnByte: Long, dnaByte: Long, upByte: Long, connectedPeer: Int)
}

package io.dravoza.dna.core.monitoring

/**
 * How close a watched resource is to its limits; CRITICAL makes the watchdog stop the peer agent.
 */
enum class ThreatLevel {
    LOW, HIGH, CRITICAL, UNKNOWN;

    val prettyName: String
        get() = name.lowercase()
}

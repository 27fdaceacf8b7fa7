package io.dravoza.dna.core.analytics

/**
 * The periodic payloads whose timespans TimespanKeeper measures.
 */
enum class AnalyticsType {
    CONTROL, STATS, TRAFFIC
}

/*
 * Contract for one check that rates the current threat level and reports analytics.
 */
package io.dravoza.dna.core.monitoring

import io.dravoza.dna.core.analytics.AnalyticsReporter

interface Watcher : AnalyticsReporter {
    fun watch(): ThreatLevel
}

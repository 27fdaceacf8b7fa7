/*
 * Two flags from the activator's answer, carried in ActivationRules as backendCounts.
 */
package io.dravoza.dna.core.context.loader

class BackendCounts(val contentActivated: Boolean, val usageQuotaReached: Boolean)

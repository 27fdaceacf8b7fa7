package io.dravoza.dna.core.context.loader

/**
 * The activator's answer (parseActivationRules).
 */
class ActivationRules(
    val bypassed: Boolean,
    val backendPaths: BackendPaths,
    val customerProperties: CustomerProperties,
    val backendCounts: BackendCounts,
    val peerId: String,
    val token: String
)

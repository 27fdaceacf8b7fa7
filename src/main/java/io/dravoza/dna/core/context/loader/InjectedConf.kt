/*
 * Holds the configuration labels and native configuration from the injected configuration
 * response.
 */
package io.dravoza.dna.core.context.loader

class InjectedConf(
    val peerAgentConfLabel: String,
    val sdkConfLabel: String,
    val nativeConf: NativeConf = NativeConf()
)

/*
 * Holds the local protocol version and the lowest peer version it accepts; a peer is compatible
 * when its version is at least that minimum.
 */
package io.dravoza.dna.core.peer

internal class P2PProtocol(p2pProtocolVersion: String, p2pProtocolCompatibilityVersion: String) {

    val version: Version = Version.from(p2pProtocolVersion)
    private val compatibilityVersion: Version = Version.from(p2pProtocolCompatibilityVersion)

    fun isCompatible(protocolVersion: Version)
            = protocolVersion >= compatibilityVersion

    fun isNotCompatible(protocolVersion: Version) : Boolean
            = !isCompatible(protocolVersion)

    /**
     * The lower version wins, and when the two compare equal the peer's instance is returned.
     */
    fun matchingVersion(protocolVersion: Version): Version = if (version < protocolVersion) version else protocolVersion
}

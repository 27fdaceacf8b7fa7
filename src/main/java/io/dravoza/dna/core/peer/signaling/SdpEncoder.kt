/*
 * Converts between raw SDP text and a compact protobuf Sdp message for a single data-channel
 * session. encode walks the SDP line by line and keeps only the ICE username fragment, the ICE
 * password, the SHA-256 DTLS fingerprint and the UDP candidates. It packs the fingerprint into raw
 * bytes and each candidate address into IP bytes plus a two-byte big-endian port. decode checks
 * that those fields are present, then rebuilds SDP text around them with fixed data-channel lines
 * and a random session number. The only shared state is the set of line patterns, and the
 * candidate pattern is picked once from preferIpV6.
 */
package io.dravoza.dna.core.peer.signaling

import com.google.protobuf.ByteString
import io.dravoza.dna.core.utils.DefaultRandomService
import io.dravoza.dna.core.utils.RandomService
import io.dravoza.dna.core.utils.deleteLastChar
import io.dravoza.dna.core.utils.indexOfLast
import io.dravoza.dna.core.utils.putUnsignedByte
import io.dravoza.dna.core.utils.putUnsignedShort
import io.dravoza.dna.core.utils.unsignedByte
import io.dravoza.dna.core.utils.unsignedShort
import io.dravoza.dna.schemas.SignalingMessages
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * randomService supplies the session number written by decode; preferIpV6 only affects which
 * candidate pattern encode applies.
 */
class SdpEncoder(private val randomService: RandomService = DefaultRandomService, preferIpV6: Boolean = true) {
    /**
     * Group 1 takes everything after the prefix to the end of the line.
     */
    private val iceUfragRegex = "^a=ice-ufrag:(.+)".toRegex()
    private val icePwdRegex = "".toRegex()
    /**
     * Requires exactly 32 colon-separated uppercase hex pairs (a 32-byte SHA-256 digest), so a
     * lowercase fingerprint line is not recognised.
     */
    private val fingerprintRegex = "^a=fingerprint:sha-256 ([A-F0-9]{2}(?::[A-F0-9]{2}){31})".toRegex()
    /**
     * With preferIpV6 false, candidates whose addresses are not dotted IPv4 never match and are
     * dropped by encode.
     */
    private val udpIceCandRegex = (if (preferIpV6) ALL_ICE_CANDIDATE.toRegex() else IPV4_ONLY_ICE_CANDIDATE.toRegex())


    /**
     * Returns the builder rather than a built message; encode passes the builder straight to
     * addIceCandidates.
     */
    private inline fun buildIceCandidate(block: SignalingMessages.IceCandidate.Builder.() -> Unit) =
            SignalingMessages.IceCandidate.newBuilder().apply(block)

    /**
     * The non-null assertion throws on a null input; decode only calls this after rejecting a
     * missing or empty fingerprint. One formatted chunk is appended per byte and the final
     * character is then trimmed.
     */
    private fun decodeFingerprint(encodedFingerprint: ByteString?): String {
        return with(StringBuilder(encodedFingerprint!!.size() * 3)) {
            encodedFingerprint.forEach {
                append("".format(it))
            }
            deleteLastChar()
            toString()
        }
    }

    /**
     * Each colon-separated part is parsed as base-16 into one byte, so "AB:01" becomes the two
     * bytes 0xAB 0x01; trailing empty parts are dropped before the buffer is sized.
     */
    private fun encodeFingerprint(rawFingerprint: String): ByteString {
        val parts = rawFingerprint.split(":").dropLastWhile { it.isEmpty() }
        var byteBuffer = ByteBuffer.allocate(parts.size)
        parts.forEach {
            byteBuffer = byteBuffer.putUnsignedByte(Integer.parseInt(it, 16))
        }
        // ByteString.copyFrom reads from the current position, which is at the end after the puts,
        // so the buffer is rewound first.
        byteBuffer.rewind()
        return ByteString.copyFrom(byteBuffer)
    }

    /**
     * Every code other than SRFLX is written as host.
     */
    private fun iceCodeToSdpString(code: SignalingMessages.IceCandidate.IceCode) =
            when (code) {
                SignalingMessages.IceCandidate.IceCode.SRFLX -> ""
                else -> "host"
            }

    /**
     * Any string that is not the SRFLX text, including null, maps to HOST.
     */
    private fun sdpStringToIceCode(code: String?) =
            when (code) {
                "" -> SignalingMessages.IceCandidate.IceCode.SRFLX
                else -> SignalingMessages.IceCandidate.IceCode.HOST
            }

    /**
     * Returns null instead of throwing when the ufrag, password or fingerprint is empty or when
     * there are no candidates. The null-safe fingerprint check treats a null value the same as an
     * empty one.
     */
    @Suppress("MagicNumber")
    fun decode(type: SignalingMessages.ConnectionMessage.Type, encodedSdp: SignalingMessages.Sdp): String? {
        if (encodedSdp.iceUfrag.isEmpty()) {
            return null
        }
        if (encodedSdp.icePwd.isEmpty()) {
            return null
        }
        if (encodedSdp.dtlsFingerprint?.isEmpty != false) {
            return null
        }
        if (encodedSdp.iceCandidatesCount == 0) {
            return null
        }

        val rawSdp = StringBuilder(300)
                .append("")
                .append("")
                .append(Math.abs(randomService.nextInt()))
                .append("")
                .append("")
                .append("")
                .append("a=group:BUNDLE data").append("\n")
                .append("a=msid-semantic: WMS").append("\n")
                .append("")
                .append("")
                .apply {
                    // The list index i is written as the foundation and i + 1 as the priority. A
                    // candidate with no global address, or one whose byte length matches neither
                    // layout, still produces a newline, which leaves a blank line.
                    encodedSdp.iceCandidatesList.forEachIndexed { i, iceCand ->
                        if (iceCand.globalAddress != null && !iceCand.globalAddress.isEmpty) {
                            iceCand.globalAddress.asReadOnlyByteBuffer()
                                    .order(ByteOrder.BIG_ENDIAN).apply {
                                        // A size of 6 means 4 IPv4 bytes plus a port, and 18 means
                                        // 16 IPv6 bytes plus a port; any other size skips the
                                        // candidate line.
                                        val globalIp = when (capacity()) {
                                            IPV4_ENCODED_SIZE -> {
                                                with(StringBuilder()) {
                                                    repeat(IPV4_PART_COUNT) {
                                                        append(unsignedByte())
                                                        append('.')
                                                    }
                                                    deleteLastChar()
                                                    toString()
                                                }
                                            }
                                            IPV6_ENCODED_SIZE -> {
                                                with(StringBuilder()) {
                                                    repeat(IPV6_PART_COUNT) {
                                                        // Groups are written in hex without zero
                                                        // compression, for example 2001:db8:0:0:0:0:0:1.
                                                        append(unsignedShort().toString(16))
                                                        append(':')
                                                    }
                                                    deleteLastChar()
                                                    toString()
                                                }
                                            }
                                            else -> null
                                        } ?: return@apply

                                        append("a=candidate:")
                                        append(i)
                                        append(" 1 udp ")
                                        append(i + 1)
                                        append(" ")
                                        append(globalIp)
                                        append(" ")
                                        // Reads the two bytes that follow the address.
                                        append(unsignedShort()) // globalPort
                                        append("")
                                        append(iceCodeToSdpString(iceCand.code))
                                        // The related address is optional; raddr and rport are
                                        // appended only when it decodes to a known size.
                                        iceCand.localAddress?.decodeIpAddress { internalIP, internalPort ->
                                            append(" raddr ")
                                            append(internalIP)
                                            append(" rport ")
                                            append(internalPort)
                                        }
                                    }
                        }
                        append('\n')
                    }
                }
                .append("a=ice-ufrag:").append(encodedSdp.iceUfrag).append('\n')
                .append("").append(encodedSdp.icePwd).append('\n')
                .append("a=fingerprint:sha-256 ").append(decodeFingerprint(encodedSdp.dtlsFingerprint)).append('\n')
                .append("a=setup:").append(if (type == SignalingMessages.ConnectionMessage.Type.OFFER) "actpass" else "active").append('\n')
                .append("a=mid:data").append('\n')
                .append("a=sctpmap:5000 webrtc-datachannel 1024").append('\n')

        return rawSdp.toString()
    }

    internal fun ByteString?.decodeIpAddress(block: (ip: String, port: Int) -> Unit) {
        if (this == null || isEmpty) {
            return
        }
        this.asReadOnlyByteBuffer()
                .order(ByteOrder.BIG_ENDIAN).apply {
                    val ip = when (capacity()) {
                        IPV4_ENCODED_SIZE -> {
                            with(StringBuilder()) {
                                repeat(IPV4_PART_COUNT) {
                                    append(unsignedByte())
                                    append('.')
                                }
                                deleteLastChar()
                                toString()
                            }
                        }
                        IPV6_ENCODED_SIZE -> {
                            with(StringBuilder()) {
                                repeat(IPV6_PART_COUNT) {
                                    append(unsignedShort().toString(16))
                                    append(':')
                                }
                                deleteLastChar()
                                toString()
                            }
                        }
                        else -> null
                    } ?: return@apply

                    val port = unsignedShort()

                    block(ip, port)
                }
    }

    /**
     * Throws SdpEncodingException for blank input, for any failure while parsing lines, and when
     * the ufrag, password or fingerprint is missing. Unlike decode, a result with no candidates is
     * accepted.
     */
    @Suppress("MagicNumber")
    fun encode(rawSdp: String): SignalingMessages.Sdp {
        if (rawSdp.isBlank()) {
            throw SdpEncodingException("Trying to encode blank sdp")
        }
        val sdpBuff = SignalingMessages.Sdp.newBuilder().apply {
            try {

                rawSdp.replace("", "", false)
                        .split("\n".toRegex()).forEach { sdpLine ->

                            if (sdpLine.isBlank()) {
                                return@forEach
                            }

                            // Each line is tested against the patterns in this order, and the
                            // first match ends processing of that line. A later matching line
                            // overwrites an earlier ufrag, password or fingerprint.
                            iceUfragRegex.find(sdpLine)?.let {
                                if (!it.groups.isEmpty()) {
                                    iceUfrag = it.groupValues[1]
                                    return@forEach
                                }
                            }

                            icePwdRegex.find(sdpLine)?.let {
                                if (!it.groups.isEmpty()) {
                                    icePwd = it.groupValues[1]
                                    return@forEach
                                }
                            }

                            fingerprintRegex.find(sdpLine)?.let {
                                if (!it.groups.isEmpty()) {
                                    dtlsFingerprint = encodeFingerprint(it.groupValues[1])
                                    return@forEach
                                }
                            }

                            // Groups 1 to 3 are the address, port and candidate type; groups 4 and
                            // 5 are the optional related address and port. Every matching line
                            // adds another candidate.
                            udpIceCandRegex.find(sdpLine)?.let {
                                if (!it.groups.isEmpty()) {
                                    addIceCandidates(buildIceCandidate {
                                        globalAddress = encodeIpAddress(it.groupValues[1], it.groupValues[2])
                                        code = sdpStringToIceCode(it.groupValues[3])
                                        it.groups[4]?.let { relatedAddress ->
                                            localAddress = encodeIpAddress(relatedAddress.value, it.groupValues[5])
                                        }
                                    })
                                }
                            }
                        }
            } catch (e: Exception) {
                // Wraps failures such as a NumberFormatException from an address or port part,
                // keeping the raw SDP as details.
                throw SdpEncodingException("Impossible to encode SDP for unknown reason",
                        "raw:$rawSdp",
                        e
                )
            }
        }

        if (sdpBuff.iceUfrag.isEmpty()) {
            throw SdpEncodingException("Trying to encode invalid sdp, IceUfrag missing", "Invalid sdp: $rawSdp")
        }
        if (sdpBuff.icePwd.isEmpty()) {
            throw SdpEncodingException("Trying to encode invalid sdp, IcePwd missing", "Invalid sdp: $rawSdp")
        }
        if (sdpBuff.dtlsFingerprint?.isEmpty != false) {
            throw SdpEncodingException("Trying to encode invalid sdp, missing DtlsFingerPrint", "Invalid sdp: $rawSdp")
        }

        return sdpBuff.build()
    }

    /**
     * Produces the address bytes followed by a two-byte port, in 6 bytes for IPv4 or 18 bytes for
     * IPv6. An address with neither a dot nor a colon throws IllegalArgumentException.
     */
    internal fun encodeIpAddress(ipAddress: String, port: String): ByteString {
        val dotIndex = ipAddress.indexOfFirst { it == '.' }
        val byteBuffer: ByteBuffer

        if (dotIndex < 0) { // IPV6
            val colonIndex = ipAddress.indexOfFirst { it == ':' }
            if (colonIndex < 0) {
                throw java.lang.IllegalArgumentException(ipAddress)
            }
            val parts = ipAddress.split(*charArrayOf()).toMutableList()
            // Leading and trailing empty parts are removed so that only an inner empty part marks
            // a compressed zero run.
            if (parts.isNotEmpty() && parts[0].isEmpty()) {
                parts.removeAt(0)
            }
            if (parts.isNotEmpty() && parts[parts.indexOfLast].isEmpty()) {
                parts.removeAt(parts.indexOfLast)
            }
            // An empty part advances the position past the omitted groups, which stay zero from
            // allocation. For parts fe80, empty, 1 it skips (8 - 3 + 1) * 2 = 12 bytes, so 1 lands
            // at bytes 14 to 15 and the port at 16 to 17.
            byteBuffer = ByteBuffer.allocate(IPV6_ENCODED_SIZE).order(ByteOrder.BIG_ENDIAN).apply {
                parts.forEach {
                    if (it.isEmpty()) {
                        position(this.position() + (IPV6_PART_COUNT - parts.size + 1) * 2)
                    } else {
                        putUnsignedShort(Integer.parseInt(it, 16))
                    }
                }
            }
        } else { // IPV4
            val ipIntParts = ipAddress.split(*charArrayOf())
            byteBuffer = ByteBuffer.allocate(IPV4_ENCODED_SIZE).order(ByteOrder.BIG_ENDIAN)
            ipIntParts.forEach {
                // Each part is parsed as decimal into one byte.
                byteBuffer.putUnsignedByte(Integer.parseInt(it, 10))
            }
        }

        // Written after the address bytes, so "5000" becomes 0x13 0x88. The buffer is then rewound
        // so the copy starts at byte 0.
        byteBuffer.putUnsignedShort(Integer.parseInt(port))
        byteBuffer.rewind()

        return ByteString.copyFrom(byteBuffer)
    }

    /**
     * Each encoded size counts the address bytes plus 2 port bytes: 4 + 2 = 6 and 16 + 2 = 18.
     */
    internal companion object {
        private const val IPV4_REGEX = ""
        private const val IPV6_REGEX = ""
        /**
         * Accepts up to five digits without bounding the value to 65535.
         */
        private const val PORT_REGEX = "([0-9]{1,5})"

        private const val IPV6_PART_COUNT = 8
        private const val IPV6_ENCODED_SIZE = 18

        private const val IPV4_PART_COUNT = 4
        private const val IPV4_ENCODED_SIZE = 6

        private const val ALL_ICE_CANDIDATE = ""

        /**
         * Captures the dotted IPv4 address, port and type, plus an optional raddr and rport pair,
         * and tolerates a trailing carriage return.
         */
        private const val IPV4_ONLY_ICE_CANDIDATE = "^a=candidate:.* (?:udp|UDP) .* ([0-9]{1,3}(?:\\.[0-9]{1,3}){3}) ([0-9]{1,5}) typ ([a-zA-Z]+)(?: raddr ([0-9]{1,3}(?:\\.[0-9]{1,3}){3}) rport ([0-9]{1,5}))?.*(\\r)?"

    }
}

/*
 * Models a three-part major.minor.patch version. It can be parsed from dotted text or from a byte
 * string, compared field by field, and written back as three bytes, which are computed once on
 * first access. The companion holds UNKNOWN (0.0.0) and the comparator that compareTo delegates
 * to.
 */
package io.dravoza.dna.core.peer

import com.google.protobuf.ByteString

internal class Version private constructor(val major: Int, val minor: Int, val patch: Int) {

    /**
     * Each part keeps only its low 8 bits through toByte, so a patch of 300 is written as 44.
     */
    val serialized: ByteString by lazy {
        val bytes = ByteArray(3)
        (0..2).forEach {
            bytes[it] = when (it) {
                0 -> major.toByte()
                1 -> minor.toByte()
                else -> patch.toByte()
            }
        }

        ByteString.copyFrom(bytes)
    }

    /**
     * Compares major, then minor, then patch, so 1.10.0 sorts above 1.9.5.
     */
    operator fun compareTo(other: Version) = COMPARATOR.compare(this, other)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Version

        if (major != other.major) return false
        if (minor != other.minor) return false
        if (patch != other.patch) return false

        return true
    }

    override fun hashCode(): Int {
        var result = major
        result = 31 * result + minor
        result = 31 * result + patch
        return result
    }

    override fun toString() = "$major.$minor.$patch"

    companion object {

        @JvmStatic
        val UNKNOWN = Version(0, 0, 0)

        private val COMPARATOR = compareBy(Version::major, Version::minor, Version::patch)

        fun from(version: String): Version {
            // Non-numeric parts are dropped and later ones shift down, so "1.x.3" yields 1.3.0,
            // and missing parts default to 0.
            val fields = version.split('.').mapNotNull { it.toIntOrNull() }

            return Version(
                major = fields.getOrElse(0) { 0 },
                minor = fields.getOrElse(1) { 0 },
                patch = fields.getOrElse(2) { 0 }
            )
        }


        fun from(string: ByteString?): Version {
            // A null string gives UNKNOWN.
            string ?: return UNKNOWN

            return Version(
                major = string.intOrNullAt(0) ?: 0,
                minor = string.intOrNullAt(1) ?: 0,
                patch = string.intOrNullAt(2) ?: 0
            )
        }
    }
}

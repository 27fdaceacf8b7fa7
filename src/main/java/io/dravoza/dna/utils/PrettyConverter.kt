package io.dravoza.dna.utils

import java.util.Locale

object PrettyConverter {

    private const val unit = 1000.0
    private const val unitPrefixes = "kMGTPE"

    /**
     * Returns a human-readable version of the size, where the input represents a specific number of bytes.
     * Uses SI prefixes, so units are multiples of 1000.
     */
    fun bytesToReadableFormat(bytes: Long): String {
        val locale = Locale.getDefault()
        val size = bytes.toDouble()
        if (size < unit) return bytes.toString() + " B"
        // The exponent picks the prefix. For example, 1_500_000 bytes gives log base 1000 of about
        // 2.06, so exp is 2, the prefix is 'M' and the text is "1.5 MB".
        val exp = (Math.log(size) / Math.log(unit)).toInt()
        val pre = unitPrefixes[exp - 1].toString()
        return String.format(locale, "%.1f %sB", size / Math.pow(unit, exp.toDouble()), pre)
    }

}

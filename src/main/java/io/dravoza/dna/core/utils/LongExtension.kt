/*
 * Computes a percentage with two decimals using BigDecimal arithmetic.
 */
package io.dravoza.dna.core.utils

import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode

private val ONE_HUNDRED = BigDecimal.valueOf(100L)

/**
 * For example, 1 percentageOf 3 gives 0.333… × 100 = 33.333…, and HALF_UP rounding makes it 33.33.
 * A total of zero returns NaN.
 */
infix fun Long.percentageOf(total: Long): Double {
    if (total == 0L) return Double.NaN

    val current = toBigDecimal()
    val all = total.toBigDecimal()

    return current
        .divide(all, MathContext.DECIMAL64)
        .multiply(ONE_HUNDRED)
        .setScale(2, RoundingMode.HALF_UP)
        .toDouble()
}

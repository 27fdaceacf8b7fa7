/*
 * Declares one method, nextInt, that hands out Int values on demand.
 */
package io.dravoza.dna.core.utils

interface RandomService {
    fun nextInt(): Int
}

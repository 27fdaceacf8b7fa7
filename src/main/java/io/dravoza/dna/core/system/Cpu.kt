/*
 * The device's processor core count and architecture name.
 */
package io.dravoza.dna.core.system

interface Cpu {
    val coreCount: Int
    val architectureType: String
}

/*
 * Pairs a setting's lookup name with its fallback default value.
 */
package io.dravoza.dna.core.context.config

data class Configuration<T>(val name: String,
                            val defaultValue: T)

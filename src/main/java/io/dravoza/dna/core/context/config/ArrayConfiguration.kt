/*
 * Names an array setting with its default and an identity-by-default validator.
 */
package io.dravoza.dna.core.context.config

data class ArrayConfiguration<T>(
        val name: String,
        val defaultValue: Array<T>,
        val validator: (Array<T>) -> Array<T> = { it }
)

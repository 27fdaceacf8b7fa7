package io.dravoza.dna.core.context.loader

import io.dravoza.dna.core.State

/**
 * Stops activation and names the state the session ends in.
 */
internal class ActivationException(val state: State, message: String? = null) : Exception(message ?: state.description)

/*
 * An unchecked exception type that carries only a message.
 */
package io.dravoza.dna.core.context

class BeanNotFoundException(message: String) : RuntimeException(message)

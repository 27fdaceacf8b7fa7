/*
 * An IllegalStateException subclass with a fixed message that callers can catch by type.
 */
package io.dravoza.dna.core.context.bean

class BeanStoreClosedException : IllegalStateException("The bean store is closed")

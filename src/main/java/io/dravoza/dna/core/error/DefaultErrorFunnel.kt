/*
 * Discards every error handed to it, serving as the aggregator's fallback funnel.
 */
package io.dravoza.dna.core.error

internal class DefaultErrorFunnel() : ErrorFunnel {
    override fun sendDnaException(throwable: DnaException) {
        //do nothing
    }

    override fun sendException(throwable: Throwable) {
        //do nothing
    }
}

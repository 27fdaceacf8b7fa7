package io.dravoza.dna.core.error

/**
 * Where ErrorAggregator sends the errors it reports.
 */
interface ErrorFunnel {
    fun sendDnaException(throwable: DnaException)
    fun sendException(throwable: Throwable)
}

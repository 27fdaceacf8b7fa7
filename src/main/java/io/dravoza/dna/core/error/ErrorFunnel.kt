package io.dravoza.dna.core.error

/**
 * Where ErrorAggregator sends the errors it reports.
 */
internal interface ErrorFunnel {
    fun sendDnaException(throwable: DnaException)
    fun sendException(throwable: Throwable)
}

package io.dravoza.dna.core.error

import f.b.c_2

import io.sentry.event.Event
import io.sentry.event.b

internal class SentryErrorFunnel(private val sentryClient: c_2) : ErrorFunnel {

    /**
     * Same as sendException, except the event also receives the exception's details, which may be
     * null.
     */
    override fun sendDnaException(throwable: DnaException) {

        val event = b().apply {
            j(Event.a.ERROR)
            k(throwable.details)
            n(io.sentry.event.g.b(throwable))
        }
        sentryClient.i(event)
    }

    override fun sendException(throwable: Throwable) {
        val event = b().apply {
            j(Event.a.ERROR)
            n(io.sentry.event.g.b(throwable))
        }
        sentryClient.i(event)
    }
}

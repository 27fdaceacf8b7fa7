/*
 * Forwards errors to Sentry as ERROR-level events that carry the exception and its stack trace.
 * Events for a DnaException also use its details as the event message. Other throwables get no
 * explicit message.
 */
package io.dravoza.dna.core.error

import io.sentry.SentryClient

import io.sentry.event.Event
import io.sentry.event.EventBuilder
import io.sentry.event.interfaces.ExceptionInterface

internal class SentryErrorFunnel(private val sentryClient: SentryClient) : ErrorFunnel {

    override fun sendDnaException(throwable: DnaException) {

        val event = EventBuilder().apply {
            withLevel(Event.Level.ERROR)
            withMessage(throwable.details)
            withSentryInterface(ExceptionInterface(throwable))
        }
        sentryClient.sendEvent(event)
    }

    override fun sendException(throwable: Throwable) {
        val event = EventBuilder().apply {
            withLevel(Event.Level.ERROR)
            withSentryInterface(ExceptionInterface(throwable))
        }
        sentryClient.sendEvent(event)
    }
}

/*
 * Builds a SessionInformationAnalyticsReporter from bean-store state and configuration values, and
 * registers it in the same bean store.
 */
package io.dravoza.dna.core.analytics

import io.dravoza.dna.core.context.bean.BeanStore
import io.dravoza.dna.core.context.config.DnaConfiguration
import io.dravoza.dna.core.context.config.STUN_SERVERS

internal fun registerSessionInformationBean(beanStore: BeanStore, dnaConfiguration: DnaConfiguration) {
    // TimespanKeeper is read from the store, so it has to be registered before this function runs.
    val timespanKeeper = beanStore.getBean(TimespanKeeper::class.java)

    beanStore.registerBean(
        SessionInformationAnalyticsReporter(
            beanStore.stateManager,
            beanStore.sessionInformation,
            dnaConfiguration.infrastructure,
            dnaConfiguration.customerProperties,
            dnaConfiguration.isStatsSender,
            dnaConfiguration.isControlSender,
            dnaConfiguration.getArrayStringConfiguration(STUN_SERVERS),
            timespanKeeper
        )
    )
}

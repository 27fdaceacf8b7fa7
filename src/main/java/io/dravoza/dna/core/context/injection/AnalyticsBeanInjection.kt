/*
 * Builds the analytics beans from the session configuration and registers them in the BeanStore;
 * each register function reads its collaborators from the store and its numbers from
 * DnaConfiguration. The stats, control and connection senders are created only when their
 * configuration flag is set, while the traffic, support and end-session beans are always created.
 * The two module beans are assembled last because they read the sender beans back from the store.
 * The functions expect beans from the initial injection to be present already: the named backend
 * HTTP client, the CoroutineContext and the AnalyticsHandler.
 */
package io.dravoza.dna.core.context.injection

import kotlin.coroutines.CoroutineContext

import io.dravoza.dna.core.analytics.AnalyticsHandler
import io.dravoza.dna.core.analytics.AnalyticsModule
import io.dravoza.dna.core.analytics.AnalyticsReporter
import io.dravoza.dna.core.analytics.ConnectionAnalytics
import io.dravoza.dna.core.analytics.ControlAnalytics
import io.dravoza.dna.core.analytics.EndSessionAnalytics
import io.dravoza.dna.core.analytics.PeriodicAnalytics
import io.dravoza.dna.core.analytics.StatsAnalytics
import io.dravoza.dna.core.analytics.SupportAnalytics
import io.dravoza.dna.core.analytics.TrafficAnalytics
import io.dravoza.dna.core.analytics.TrafficAnalyticsModule
import io.dravoza.dna.core.context.bean.BeanStore
import io.dravoza.dna.core.context.config.ANALYTICS_CONNECTION_PERIOD_COUNT
import io.dravoza.dna.core.context.config.ANALYTICS_CONTROL_PERIOD_COUNT
import io.dravoza.dna.core.context.config.ANALYTICS_DELAY
import io.dravoza.dna.core.context.config.ANALYTICS_RETRY_COUNT
import io.dravoza.dna.core.context.config.ANALYTICS_RETRY_DELAY
import io.dravoza.dna.core.context.config.ANALYTICS_STATS_PERIOD_COUNT
import io.dravoza.dna.core.context.config.ANALYTICS_TRAFFIC_INIT_DELAY
import io.dravoza.dna.core.context.config.ANALYTICS_TRAFFIC_MAX_DELAY
import io.dravoza.dna.core.context.config.ANALYTICS_TRAFFIC_STEP_DELAY
import io.dravoza.dna.core.context.config.DnaConfiguration
import io.dravoza.dna.core.http.circuitbreaker.endlessSequence
import io.dravoza.dna.core.http.circuitbreaker.countedSequence
import io.dravoza.dna.core.http.circuitbreaker.trafficAnalyticsSequence
import io.dravoza.dna.core.stream.ManifestInfoProvider

import okhttp3.Call

/**
 * Order matters here: the six sender registrations come first because registerAnalyticsModuleBean
 * and registerTrafficAnalyticsModuleBean fetch SupportAnalytics, EndSessionAnalytics and
 * TrafficAnalytics with getBean, so moving the module calls up would leave those lookups without
 * their beans.
 */
internal fun registerAnalyticsBeans(beanStore: BeanStore, dnaConfiguration: DnaConfiguration) {

    registerTrafficAnalyticsBean(beanStore, dnaConfiguration)
    registerStatsAnalyticsBean(beanStore, dnaConfiguration)
    registerControlAnalyticsBean(beanStore, dnaConfiguration)
    registerConnectionsAnalyticsBean(beanStore, dnaConfiguration)
    registerEndSessionAnalyticsBean(beanStore, dnaConfiguration)
    registerSupportAnalyticsBean(beanStore, dnaConfiguration)

    registerAnalyticsModuleBean(beanStore, dnaConfiguration)
    registerTrafficAnalyticsModuleBean(beanStore, dnaConfiguration)
}

internal fun registerAnalyticsModuleBean(beanStore: BeanStore, dnaConfiguration: DnaConfiguration) {
    // getBeans collects the PeriodicAnalytics beans present in the store at this point, so this
    // function has to run after the beans it should gather are registered.
    val periodicAnalytics = beanStore.getBeans<PeriodicAnalytics>()
    val supportAnalytics = beanStore.getBean<SupportAnalytics>()
    val endSessionAnalytics = beanStore.getBean<EndSessionAnalytics>()
    val dnaCoroutineContext = beanStore.getBean<CoroutineContext>()
    // The delay is read once, at registration, and handed as a Long to endlessSequence, which
    // paces the module.
    val analyticsDelay = dnaConfiguration.getNumericConfiguration(ANALYTICS_DELAY).toLong()

    beanStore.registerBean(AnalyticsModule(dnaCoroutineContext, periodicAnalytics, supportAnalytics,
            endSessionAnalytics, endlessSequence(analyticsDelay)))
}

internal fun registerConnectionsAnalyticsBean(beanStore: BeanStore, dnaConfiguration: DnaConfiguration) {
    // When isConnectionSender is false the function registers nothing, and the retry and period
    // settings are not even read.
    if (dnaConfiguration.isConnectionSender) {
        val retryCount = dnaConfiguration.getNumericConfiguration(ANALYTICS_RETRY_COUNT).toInt()
        val retryDelay = dnaConfiguration.getNumericConfiguration(ANALYTICS_RETRY_DELAY).toLong()
        val connectionPeriod = dnaConfiguration.getNumericConfiguration(ANALYTICS_CONNECTION_PERIOD_COUNT).toInt()
        // The backend client is stored under a name rather than a type, so it is fetched by name
        // and cast; registerOkHttpClientBean stores an OkHttpClient there, which implements
        // Call.Factory.
        val okHttpClient = beanStore.getBean("backendOkHttpClient") as Call.Factory
        val callExecutor = beanStore.getBean<AnalyticsHandler>()
        val analyticsReporters = beanStore.getBeans<AnalyticsReporter>()
        val dnaCoroutineContext = beanStore.getBean<CoroutineContext>()

        // Retry count and delay go into countedSequence, while the period count is passed on its
        // own; the authorization header is derived from the peer token once, here, when the bean
        // is built.
        beanStore.registerBean(ConnectionAnalytics(callExecutor, analyticsReporters, dnaCoroutineContext, okHttpClient,
                countedSequence(retryCount, retryDelay), connectionPeriod, dnaConfiguration.infrastructure.klaraPath,
                dnaConfiguration.sessionInformation.peerInfos.authHTTPHeaderFromPeerToken()))
    }
}

internal fun registerControlAnalyticsBean(beanStore: BeanStore, dnaConfiguration: DnaConfiguration) {
    if (dnaConfiguration.isControlSender) {
        val retryCount = dnaConfiguration.getNumericConfiguration(ANALYTICS_RETRY_COUNT).toInt()
        val retryDelay = dnaConfiguration.getNumericConfiguration(ANALYTICS_RETRY_DELAY).toLong()
        // Same wiring as the connection sender; only the isControlSender flag and the
        // ANALYTICS_CONTROL_PERIOD_COUNT key differ.
        val controlPeriod = dnaConfiguration.getNumericConfiguration(ANALYTICS_CONTROL_PERIOD_COUNT).toInt()
        val okHttpClient = beanStore.getBean("backendOkHttpClient") as Call.Factory
        val callExecutor = beanStore.getBean<AnalyticsHandler>()
        val analyticsReporters = beanStore.getBeans<AnalyticsReporter>()
        val dnaCoroutineContext = beanStore.getBean<CoroutineContext>()

        beanStore.registerBean(ControlAnalytics(callExecutor, analyticsReporters, dnaCoroutineContext, okHttpClient,
                countedSequence(retryCount, retryDelay), controlPeriod, dnaConfiguration.infrastructure.klaraPath,
                dnaConfiguration.sessionInformation.peerInfos.authHTTPHeaderFromPeerToken()))
    }
}

/**
 * Registered unconditionally and, unlike the other senders, without an AnalyticsHandler or retry
 * sequence; registerAnalyticsModuleBean later requires it through getBean.
 */
internal fun registerEndSessionAnalyticsBean(beanStore: BeanStore, dnaConfiguration: DnaConfiguration) {
    val okHttpClient = beanStore.getBean("backendOkHttpClient") as Call.Factory
    val analyticsReporters = beanStore.getBeans<AnalyticsReporter>()
    val dnaCoroutineContext = beanStore.getBean<CoroutineContext>()

    beanStore.registerBean(EndSessionAnalytics(analyticsReporters, dnaCoroutineContext, okHttpClient,
            dnaConfiguration.infrastructure.klaraPath,
            dnaConfiguration.sessionInformation.peerInfos.authHTTPHeaderFromPeerToken()))
}

internal fun registerStatsAnalyticsBean(beanStore: BeanStore, dnaConfiguration: DnaConfiguration) {
    if (dnaConfiguration.isStatsSender) {
        val retryCount = dnaConfiguration.getNumericConfiguration(ANALYTICS_RETRY_COUNT).toInt()
        val retryDelay = dnaConfiguration.getNumericConfiguration(ANALYTICS_RETRY_DELAY).toLong()
        val statsPeriod = dnaConfiguration.getNumericConfiguration(ANALYTICS_STATS_PERIOD_COUNT).toInt()
        val okHttpClient = beanStore.getBean("backendOkHttpClient") as Call.Factory
        val callExecutor = beanStore.getBean<AnalyticsHandler>()
        val analyticsReporters = beanStore.getBeans<AnalyticsReporter>()
        val dnaCoroutineContext = beanStore.getBean<CoroutineContext>()
        // Stats differ from the control and connection senders by also needing a
        // ManifestInfoProvider, which must already be in the store whenever isStatsSender is true.
        val manifestInfoProvider = beanStore.getBean<ManifestInfoProvider>()

        beanStore.registerBean(StatsAnalytics(callExecutor, analyticsReporters, manifestInfoProvider, dnaCoroutineContext,
                okHttpClient, countedSequence(retryCount, retryDelay), statsPeriod, dnaConfiguration.infrastructure.klaraPath,
                dnaConfiguration.sessionInformation.peerInfos.authHTTPHeaderFromPeerToken()))
    }
}

/**
 * Always registered because registerAnalyticsModuleBean requires a SupportAnalytics; it takes the
 * retry sequence but no AnalyticsHandler and no period count.
 */
internal fun registerSupportAnalyticsBean(beanStore: BeanStore, dnaConfiguration: DnaConfiguration) {
    val retryCount = dnaConfiguration.getNumericConfiguration(ANALYTICS_RETRY_COUNT).toInt()
    val retryDelay = dnaConfiguration.getNumericConfiguration(ANALYTICS_RETRY_DELAY).toLong()
    val okHttpClient = beanStore.getBean("backendOkHttpClient") as Call.Factory
    val analyticsReporters = beanStore.getBeans<AnalyticsReporter>()
    val dnaCoroutineContext = beanStore.getBean<CoroutineContext>()

    beanStore.registerBean(SupportAnalytics(analyticsReporters, dnaCoroutineContext, okHttpClient,
            countedSequence(retryCount, retryDelay), dnaConfiguration.infrastructure.klaraPath,
            dnaConfiguration.sessionInformation.peerInfos.authHTTPHeaderFromPeerToken()))
}

/**
 * Always registered because registerTrafficAnalyticsModuleBean fetches TrafficAnalytics by type;
 * it takes the AnalyticsHandler and retry sequence but no period count.
 */
internal fun registerTrafficAnalyticsBean(beanStore: BeanStore, dnaConfiguration: DnaConfiguration) {
    val retryCount = dnaConfiguration.getNumericConfiguration(ANALYTICS_RETRY_COUNT).toInt()
    val retryDelay = dnaConfiguration.getNumericConfiguration(ANALYTICS_RETRY_DELAY).toLong()
    val okHttpClient = beanStore.getBean("backendOkHttpClient") as Call.Factory
    val callExecutor = beanStore.getBean<AnalyticsHandler>()
    val analyticsReporters = beanStore.getBeans<AnalyticsReporter>()
    val dnaCoroutineContext = beanStore.getBean<CoroutineContext>()

    beanStore.registerBean(TrafficAnalytics(callExecutor, analyticsReporters, dnaCoroutineContext, okHttpClient,
            countedSequence(retryCount, retryDelay), dnaConfiguration.infrastructure.klaraPath,
            dnaConfiguration.sessionInformation.peerInfos.authHTTPHeaderFromPeerToken()))
}

/**
 * Must run after registerTrafficAnalyticsBean, whose bean it reads.
 */
internal fun registerTrafficAnalyticsModuleBean(beanStore: BeanStore, dnaConfiguration: DnaConfiguration) {
    val trafficAnalytics = beanStore.getBean<TrafficAnalytics>()
    val dnaCoroutineContext = beanStore.getBean<CoroutineContext>()
    val initDelay = dnaConfiguration.getNumericConfiguration(ANALYTICS_TRAFFIC_INIT_DELAY).toLong()
    val maxDelay = dnaConfiguration.getNumericConfiguration(ANALYTICS_TRAFFIC_MAX_DELAY).toLong()
    val stepDelay = dnaConfiguration.getNumericConfiguration(ANALYTICS_TRAFFIC_STEP_DELAY).toLong()

    // The initial, maximum and step delays are read as Longs and combined by
    // trafficAnalyticsSequence into the schedule given to the module along with the shared
    // coroutine context.
    beanStore.registerBean(TrafficAnalyticsModule(dnaCoroutineContext, trafficAnalytics,
            trafficAnalyticsSequence(initDelay, maxDelay, stepDelay)))
}

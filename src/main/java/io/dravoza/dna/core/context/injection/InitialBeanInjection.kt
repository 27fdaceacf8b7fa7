/*
 * Creates the beans each session needs when its context is built, then adjusts some of them once a
 * DnaConfiguration is known. registerInitialBeans registers the error aggregator and coroutine
 * context first, then the call executor, the player wrapper, the manifest pipeline for the stream
 * format, the two OkHttp clients and the proxy web server, each step reading beans stored by
 * earlier ones, so the call order inside it carries the dependencies. updateInitialBeans must
 * follow it, since it fetches the WebServer, ErrorAggregator and optional BandwidthMeter that
 * registration created. The HTTP clients are shared through the store under the names
 * backendOkHttpClient and customerOkHttpClient.
 */
package io.dravoza.dna.core.context.injection

import android.os.Looper

import kotlin.coroutines.CoroutineContext

import io.dravoza.dna.core.BandwidthListener
import io.dravoza.dna.core.PlayerInteractor
import io.dravoza.dna.core.QosModule
import io.dravoza.dna.core.analytics.AnalyticsHandler
import io.dravoza.dna.core.analytics.AnalyticsService
import io.dravoza.dna.core.analytics.CdnAnalyticsReporter
import io.dravoza.dna.core.binary.SegmentCallBackStore
import io.dravoza.dna.core.binary.SegmentCallFactory
import io.dravoza.dna.core.binary.SegmentHandler
import io.dravoza.dna.core.binary.SegmentProxyEndpoint
import io.dravoza.dna.core.context.DnaCoroutineContext
import io.dravoza.dna.core.context.DnaCoroutineExceptionHandler
import io.dravoza.dna.core.context.bean.BeanStore
import io.dravoza.dna.core.context.config.BITRATE_ESTIMATOR_PERCENTILE
import io.dravoza.dna.core.context.config.DnaConfiguration
import io.dravoza.dna.core.context.config.ENABLE_CUSTOM_HTTP_CLIENT_SEGMENT_FALLBACK
import io.dravoza.dna.core.context.config.ERROR_FUNNEL_ENABLE_JS
import io.dravoza.dna.core.context.config.StreamFormat
import io.dravoza.dna.core.error.ErrorAggregator
import io.dravoza.dna.core.http.bandwidth.BandwidthMeter
import io.dravoza.dna.core.http.bandwidth.BandwidthNetworkInterceptor
import io.dravoza.dna.core.js.CallExecutor
import io.dravoza.dna.core.js.DefaultCallExecutor
import io.dravoza.dna.core.log.QALogging
import io.dravoza.dna.core.media.DefaultPlayerWrapper
import io.dravoza.dna.core.media.SingleThreadPlayerWrapper
import io.dravoza.dna.core.proxy.DefaultProxyRequestForwarder
import io.dravoza.dna.core.proxy.FallbackSegmentProxyEndpoint
import io.dravoza.dna.core.proxy.ProxyRequestFactory
import io.dravoza.dna.core.proxy.TargetUrlManager
import io.dravoza.dna.core.proxy.server.WebServer
import io.dravoza.dna.core.stream.ManifestHandler
import io.dravoza.dna.core.stream.ManifestProxyEndpoint
import io.dravoza.dna.core.stream.ManifestService
import io.dravoza.dna.core.stream.dash.DashLexer
import io.dravoza.dna.core.stream.dash.DashManifestRewriter
import io.dravoza.dna.core.stream.dash.DashManifestService
import io.dravoza.dna.core.stream.hls.AbsoluteUrlLineProcessor
import io.dravoza.dna.core.stream.hls.HlsManifestService
import io.dravoza.dna.core.stream.hls.IgnoreLineProcessor
import io.dravoza.dna.core.stream.hls.MainManifestProcessor
import io.dravoza.dna.core.stream.hls.PlaylistHeaderProcessor
import io.dravoza.dna.core.stream.hls.PlaylistManifestProcessor
import io.dravoza.dna.core.transfer.DnaBehaviourHandler
import io.dravoza.dna.core.transfer.DnaBehaviourService
import io.dravoza.dna.core.utils.Debug
import io.dravoza.dna.core.utils.InMemoryCookieJar

import java.net.Proxy

import okhttp3.Call
import okhttp3.HttpUrl
import okhttp3.OkHttpClient

/**
 * Register all beans required at context creation
 */
internal fun registerInitialBeans(beanStore: BeanStore, routerUrl: HttpUrl,
                                  playerInteractor: PlayerInteractor, qosModule: QosModule?,
                                  bandwidthListener: BandwidthListener?) {
    //Error framework
    val errorAggregator = ErrorAggregator()
    // Adding DnaCoroutineExceptionHandler with plus puts it in every coroutine started with this
    // context, and it is built over the same ErrorAggregator registered below; the variable is
    // typed as CoroutineContext, the type the getBean<CoroutineContext>() lookups use.
    val dnaCoroutineContext: CoroutineContext = DnaCoroutineContext(routerUrl).plus(DnaCoroutineExceptionHandler(errorAggregator))
    beanStore.registerBean(dnaCoroutineContext)
    beanStore.registerBean(errorAggregator)

    //Js
    beanStore.registerBean(DefaultCallExecutor())

    // Uses the store's stateManager; registerAnalyticsService later fetches this reporter by its
    // concrete type.
    beanStore.registerBean(CdnAnalyticsReporter(beanStore.stateManager))

    // Optional collaborators are registered only when supplied; without a bandwidthListener no
    // BandwidthMeter exists, so registerOkHttpClientBean adds no bandwidth interceptor.
    if (qosModule != null) {
        beanStore.registerBean(qosModule)
    }
    if (bandwidthListener != null) {
        beanStore.registerBean(BandwidthMeter(errorAggregator, bandwidthListener, dnaCoroutineContext))
    }

    //Player
    registerPlayerWrapper(beanStore, playerInteractor)

    //Manifest
    registerManifestBean(beanStore)

    // Must come after the BandwidthMeter registration, which it reads as optional, and before
    // registerProxyBean, which fetches customerOkHttpClient by name and the ManifestService from
    // registerManifestBean.
    registerOkHttpClientBean(beanStore)
    registerProxyBean(beanStore)

    //Analytics
    registerDnaBehaviorService(beanStore)
    // Both analytics registrations need the CallExecutor registered above; the AnalyticsHandler
    // created in registerAnalyticsService is the one the sender beans in registerAnalyticsBeans
    // later fetch.
    registerAnalyticsService(beanStore)
}

/**
 * Update initial beans according to given configuration
 */
internal fun updateInitialBeans(beanStore: BeanStore, dnaConfiguration: DnaConfiguration) {
    // Update proxy use of a fallback OkHttpClient
    beanStore.getBean<WebServer>().isFallbackUsingCustomSegmentHttpClient =
            dnaConfiguration.getBooleanConfiguration(ENABLE_CUSTOM_HTTP_CLIENT_SEGMENT_FALLBACK)

    //Update use of JS on error funnel
    val errorAggregator = beanStore.getBean<ErrorAggregator>()
    // This is the same aggregator instance held by the coroutine exception handler, so the setting
    // reaches that handler too.
    errorAggregator.setEnableJsFunnel(dnaConfiguration.getBooleanConfiguration(ERROR_FUNNEL_ENABLE_JS))

    // Update the bandwidth estimate's percentile, when a meter was created
    beanStore.getOptionalBean<BandwidthMeter>()?.percentile =
            dnaConfiguration.getNumericConfiguration(BITRATE_ESTIMATOR_PERCENTILE).toFloat()
}

/**
 * The backend client serves the analytics beans; the customer client, derived from it with
 * newBuilder, serves the proxy, inherits the proxy setting and QA interceptor, and shares the
 * backend client's connection pool and dispatcher.
 */
internal fun registerOkHttpClientBean(beanStore: BeanStore) {
    val bandwidthMeter = beanStore.getOptionalBean<BandwidthMeter>()

    val baseBackendHttpClientBuilder = OkHttpClient.Builder()
    // Outside QA and debug builds both clients bypass any system proxy; in QA or debug builds the
    // default proxy selection stays in place.
    if (!Debug.isQAorDebug()) {
        baseBackendHttpClientBuilder.proxy(Proxy.NO_PROXY)
    }

    QALogging.HTTP.registerQAHTTPInterceptorIfRelevant(baseBackendHttpClientBuilder)
    val backendHttpClient = baseBackendHttpClientBuilder.build()
    // Cookies are kept in memory and only on the customer client; the backend client keeps
    // OkHttp's default of storing no cookies.
    val baseCustomerHttpClientBuilder = backendHttpClient.newBuilder().cookieJar(InMemoryCookieJar())

    if (bandwidthMeter != null) {
        // As a network interceptor it runs for every request actually sent over the network,
        // redirects included, and it also receives the session's stream format.
        baseCustomerHttpClientBuilder.addNetworkInterceptor(
                BandwidthNetworkInterceptor(beanStore.stateManager, bandwidthMeter, beanStore.sessionInformation.media.format))
    }

    val customerHttpClient = baseCustomerHttpClientBuilder.build()
    // Stored under names because both beans are OkHttpClient instances; consumers fetch them by
    // name and cast to Call.Factory.
    beanStore.registerBean("backendOkHttpClient", backendHttpClient)
    beanStore.registerBean("customerOkHttpClient", customerHttpClient)
}

/**
 * The ManifestHandler is shared by both format branches; for HLS or DASH the resulting manifest
 * service is what registerProxyBean later fetches as ManifestService.
 */
private fun registerManifestBean(beanStore: BeanStore) {
    val callExecutor = beanStore.getBean<CallExecutor>()
    val manifestHandler = ManifestHandler(callExecutor)
    beanStore.registerBean(manifestHandler)

    when (beanStore.sessionInformation.media.format) {
        StreamFormat.HLS -> {
            val absoluteUrlLineProcessor = AbsoluteUrlLineProcessor()
            beanStore.registerBean(absoluteUrlLineProcessor)
            val ignoreLineProcessor = IgnoreLineProcessor()
            beanStore.registerBean(ignoreLineProcessor)

            var playlistHeaderProcessor: PlaylistHeaderProcessor? = null

            val targetLatency = beanStore.sessionInformation.media.latency
            // Header processing is added only for a positive target latency; with latency 0 the
            // variable stays null and PlaylistManifestProcessor receives null.
            if (targetLatency > 0) {
                playlistHeaderProcessor = PlaylistHeaderProcessor(ignoreLineProcessor, targetLatency)
                beanStore.registerBean(playlistHeaderProcessor)
            }

            val playlistManifestProcessor = PlaylistManifestProcessor(
                    absoluteUrlLineProcessor,
                    playlistHeaderProcessor
            )
            beanStore.registerBean(playlistManifestProcessor)
            // The same AbsoluteUrlLineProcessor and IgnoreLineProcessor instances are shared by
            // the playlist and main processors.
            val mainManifestProcessor = MainManifestProcessor(
                    absoluteUrlLineProcessor,
                    ignoreLineProcessor)
            beanStore.registerBean(mainManifestProcessor)

            beanStore.registerBean(HlsManifestService(manifestHandler, mainManifestProcessor, playlistManifestProcessor))
        }
        StreamFormat.DASH -> {
            val dashLexer = DashLexer()
            beanStore.registerBean(dashLexer)
            // takeIf turns a non-positive latency into null, so latency 0 gives null while latency
            // 3 passes 3 to the rewriter, matching the HLS rule above.
            val targetLatency = beanStore.sessionInformation.media.latency.takeIf { it > 0 }
            val dashLiveManifestRewriter = DashManifestRewriter(dashLexer, targetLatency)
            beanStore.registerBean(dashLiveManifestRewriter)

            beanStore.registerBean(DashManifestService(manifestHandler, dashLiveManifestRewriter))
        }
        else -> {
            // No ManifestService is registered for other formats
        }
    }
}

/**
 * The DnaBehaviourHandler is registered on its own and also wrapped by DnaBehaviourService, so
 * both share one handler built over the CallExecutor.
 */
private fun registerDnaBehaviorService(beanStore: BeanStore) {
    val callExecutor = beanStore.getBean<CallExecutor>()
    val dnaBehaviourHandler = DnaBehaviourHandler(callExecutor)
    beanStore.registerBean(dnaBehaviourHandler)

    beanStore.registerBean(DnaBehaviourService(dnaBehaviourHandler))
}

private fun registerAnalyticsService(beanStore: BeanStore) {
    val callExecutor = beanStore.getBean<CallExecutor>()
    val analyticsReporter = beanStore.getBean<CdnAnalyticsReporter>()
    val analyticsHandler = AnalyticsHandler(callExecutor)
    beanStore.registerBean(analyticsHandler)

    beanStore.registerBean(AnalyticsService(beanStore.stateManager, analyticsReporter, analyticsHandler))
}

/**
 * looper() is asked once, at registration, so the kind of wrapper is fixed for the session.
 */
internal fun registerPlayerWrapper(beanStore: BeanStore, playerInteractor: PlayerInteractor) {
    // Use a single thread wrapper when the player provides a looper
    val singleThreadLooper: Looper? = playerInteractor.looper()

    beanStore.registerBean(singleThreadLooper?.let {
        SingleThreadPlayerWrapper(playerInteractor, singleThreadLooper)
    } ?: DefaultPlayerWrapper(playerInteractor))
}

private fun registerProxyBean(beanStore: BeanStore) {
    // HTTP client for the proxy
    val proxyHttpClient = beanStore.getBean("customerOkHttpClient") as Call.Factory
    val coroutineContext = beanStore.getBean<CoroutineContext>()
    val callExecutor = beanStore.getBean<CallExecutor>()
    val manifestService = beanStore.getBean<ManifestService>()

    // One TargetUrlManager, seeded with the session's original media URL, is given to the request
    // factory, the forwarder, the manifest endpoint and the segment endpoint.
    val targetUrlManager = TargetUrlManager(beanStore.sessionInformation.media.originalUrl)
    beanStore.registerBean(targetUrlManager)

    // Beans required by the proxy endpoints
    val segmentCallBackStore = SegmentCallBackStore()
    beanStore.registerBean(segmentCallBackStore)
    val segmentHandler = SegmentHandler(callExecutor, segmentCallBackStore)
    beanStore.registerBean(segmentHandler)
    val proxyRequestFactory = ProxyRequestFactory(targetUrlManager)
    beanStore.registerBean(proxyRequestFactory)
    val proxyRequestForwarder = DefaultProxyRequestForwarder(targetUrlManager)
    beanStore.registerBean(proxyRequestForwarder)

    //Register manifest proxy endpoint
    val manifestProxyEndpoint = ManifestProxyEndpoint(proxyHttpClient, manifestService, proxyRequestFactory, targetUrlManager,
            beanStore.sessionInformation.media.format)
    beanStore.registerBean(manifestProxyEndpoint)

    // Register segment proxy endpoint
    val segmentCallFactory = SegmentCallFactory(segmentHandler)
    beanStore.registerBean(segmentCallFactory)
    val segmentProxyEndpoint = SegmentProxyEndpoint(beanStore.stateManager, segmentCallFactory,
            targetUrlManager, proxyRequestForwarder, beanStore.sessionInformation.media.format)
    beanStore.registerBean(segmentProxyEndpoint)

    // Segment proxy fallback endpoint, handed to the web server
    val segmentProxyFallbackEndpoint = FallbackSegmentProxyEndpoint(proxyHttpClient, proxyRequestFactory,
            proxyRequestForwarder, beanStore.sessionInformation.media.format)
    // The WebServer starts with the default value of ENABLE_CUSTOM_HTTP_CLIENT_SEGMENT_FALLBACK
    // and listens on the session's proxyPort; updateInitialBeans replaces that flag with the
    // configured value.
    beanStore.registerBean(segmentProxyFallbackEndpoint)

    // Web server creation
    beanStore.registerBean(WebServer(manifestProxyEndpoint, segmentProxyEndpoint, segmentProxyFallbackEndpoint,
            proxyRequestForwarder, coroutineContext, beanStore.sessionInformation.proxyPort,
            ENABLE_CUSTOM_HTTP_CLIENT_SEGMENT_FALLBACK.defaultValue))
}

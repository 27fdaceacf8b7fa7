/*
 * Sets up a streaming session in start(). It checks the manifest URL, works out the stream format
 * and the router URL, reserves a free local port, builds the session's bean store and registers
 * its initial beans. It then starts an asynchronous load that registers the remaining beans once
 * the backend sends a configuration. The returned client gives the player the manifest URL moved
 * to the local port. close() cancels that load and closes the store, and fetchStats asks the
 * analytics bean for public statistics.
 */
package io.dravoza.dna.core

import android.content.Context
import android.net.Uri
import io.dravoza.dna.core.analytics.AnalyticsService
import io.dravoza.dna.core.context.bean.BeanStore
import io.dravoza.dna.core.context.config.SessionInformation
import io.dravoza.dna.core.context.config.StreamFormat
import io.dravoza.dna.core.analytics.registerSessionInformationBean
import io.dravoza.dna.core.context.injection.registerAnalyticsBeans
import io.dravoza.dna.core.context.injection.registerDnaBeans
import io.dravoza.dna.core.context.injection.registerInitialBeans
import io.dravoza.dna.core.context.injection.updateInitialBeans
import io.dravoza.dna.core.context.loader.dnaAsyncLoad
import io.dravoza.dna.core.log.LogLevel
import io.dravoza.dna.core.log.Logger
import io.dravoza.dna.core.stream.generateDefaultContentId
import io.dravoza.dna.core.utils.Lookup
import io.dravoza.dna.core.utils.loadProperty
import java.io.Closeable
import java.lang.ref.WeakReference
import java.net.InetAddress
import java.net.ServerSocket
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Job
import okhttp3.Call
import okhttp3.HttpUrl

/**
 * A delivery session for one stream: the player reads getManifestUrl() from the local proxy
 * instead of the origin. Built with newBuilder().context(..).playerInteractor(..)...start(uri).
 */
class DnaClient private constructor(private val beanStore: BeanStore, private val manifestUrl: Uri,
                                    private val loadJob: Job) : Closeable {

    /**
     * The manifest's address on the local proxy: the original path and query on 127.0.0.1.
     */
    fun getManifestUrl(): Uri = manifestUrl

    /**
     * Hands the session's public statistics to the callback.
     */
    fun fetchStats(informationCallback: InformationCallback) {
        // If no AnalyticsService bean is registered, the ?. call does nothing and the callback is
        // never invoked.
        beanStore.getOptionalBean<AnalyticsService>()?.getPublicAnalytics(informationCallback)
    }

    override fun close() {
        // Stops the pending configuration load first, then closes the store that holds every bean
        // of the session.
        loadJob.cancel()
        beanStore.close()
    }

    private class SessionBeanStore(sessionInformation: SessionInformation, context: Context) :
        BeanStore(sessionInformation, context)

    class Builder internal constructor() {
        /**
         * context() returns the next builder step, so the chain must begin with a context.
         */
        fun context(context: Context) = InteractorBuilder(context)
    }

    companion object {
        /** System property that replaces the routerUrl of assets/dna.properties. */
        const val ROUTER_URL_PROPERTY = "dna.routerUrl"

        @JvmStatic
        fun newBuilder() = Builder()

        internal fun start(context: Context, playerInteractor: PlayerInteractor, latency: Int, qosModule: QosModule?,
                           bandwidthListener: BandwidthListener?, logLevel: LogLevel, manifestUri: Uri): DnaClient {
            Logger.level = logLevel
            // HttpUrl.parse returns null for anything that is not a well-formed http or https URL,
            // and requireNotNull then throws IllegalArgumentException.
            val originalUrl = requireNotNull(HttpUrl.parse(manifestUri.toString())) { "Invalid manifest url $manifestUri" }
            // The format is chosen from the URL's encoded path alone. A path it does not recognise
            // throws IllegalArgumentException.
            val format = requireNotNull(StreamFormat.fromManifestUrl(originalUrl.encodedPath())) { "Unsupported stream $manifestUri" }
            // The router address is a setting of the integrating app (assets/dna.properties); the
            // system property dna.routerUrl replaces it.
            val routerUrl = checkNotNull((System.getProperty(ROUTER_URL_PROPERTY)
                    ?: runCatching { context.loadProperty("routerUrl") }.getOrNull())?.let { HttpUrl.parse(it) }) {
                "No valid routerUrl in assets/dna.properties"
            }
            // Binding port 0 on the loopback address lets the system pick a free port. The socket
            // is closed at once, and only its number is kept for the proxy.
            val proxyPort = ServerSocket(0, 0, InetAddress.getByName("127.0.0.1")).use { it.localPort }
            val sessionInformation = SessionInformation(
                Lookup.dravozaKey(context) ?: "",
                context.packageName,
                null,
                SessionInformation.Media(generateDefaultContentId(originalUrl, null), originalUrl, format, latency),
                proxyPort,
                if (qosModule != null) "custom" else "none"
            )
            // The store is created before the try so the catch block can close it.
            val beanStore = SessionBeanStore(sessionInformation, context)
            val loadJob = try {
                registerInitialBeans(beanStore, routerUrl, playerInteractor, qosModule, bandwidthListener)
                // The access-requested state is set before the load starts. Access-granted is set
                // only inside the callback, once updateInitialBeans has applied the configuration.
                beanStore.stateManager.updateState(State.DNA_ACCESS_REQUESTED)
                dnaAsyncLoad(WeakReference(context), beanStore.stateManager, beanStore.getBean("backendOkHttpClient") as Call.Factory,
                        beanStore.getBean<CoroutineContext>(), sessionInformation) { configuration ->
                    updateInitialBeans(beanStore, configuration)
                    beanStore.stateManager.updateState(State.DNA_ACCESS_GRANTED)
                    // The remaining beans are registered only after the state says access is
                    // granted, and in this order: core beans, then session information, then
                    // analytics.
                    registerDnaBeans(beanStore, configuration)
                    registerSessionInformationBean(beanStore, configuration)
                    registerAnalyticsBeans(beanStore, configuration)
                }
            } catch (e: Exception) {
                // A failure while registering or starting the load closes the store before
                // rethrowing, so the caller gets no half-built client. Failures later inside the
                // callback are not caught here.
                beanStore.close()
                throw e
            }
            // Keeps the original path and query but switches to plain http on the loopback host
            // and proxy port. An https manifest is therefore read over http from the local proxy.
            val localUrl = originalUrl.newBuilder().scheme("http").host("127.0.0.1").port(proxyPort).build()
            return DnaClient(beanStore, Uri.parse(localUrl.toString()), loadJob)
        }
    }
}

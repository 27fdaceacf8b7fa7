/*
 * Builds and wires the loaded-phase object graph in a single pass. Each object is constructed from
 * beans already in the store or created just above, then registered. Lookups such as
 * getBeans<MediaElementWatcher>, getBeans<Watcher> and getBeans<PanamaInteractor> therefore
 * collect exactly what was registered before them, so registration order carries meaning. A few
 * shared objects read up front are threaded through most constructors: the call executor, the
 * error aggregator, the coroutine context and the two HTTP clients. One retry sequence is shared
 * by signaling, the zone refresher and the tracker.
 */
package io.dravoza.dna.core.context.injection

import android.app.ActivityManager
import android.content.Context
import android.net.ConnectivityManager
import android.os.PowerManager

import kotlin.coroutines.CoroutineContext

import io.dravoza.dna.core.QosModule
import io.dravoza.dna.core.analytics.Ticker
import io.dravoza.dna.core.analytics.TimespanKeeper
import io.dravoza.dna.core.backend.AvailabilityZoneRefresher
import io.dravoza.dna.core.binary.BinaryDataInteractor
import io.dravoza.dna.core.binary.SegmentCallBackStore
import io.dravoza.dna.core.binary.SegmentRequestInteractor
import io.dravoza.dna.core.binary.hash.HashHandler
import io.dravoza.dna.core.binary.hash.HashInteractor
import io.dravoza.dna.core.binary.store.BinaryDataStore
import io.dravoza.dna.core.binary.store.ChunkPool
import io.dravoza.dna.core.context.bean.BeanStore
import io.dravoza.dna.core.context.config.ANALYTICS_DELAY
import io.dravoza.dna.core.context.config.ANALYTICS_STATS_PERIOD_COUNT
import io.dravoza.dna.core.context.config.Configurations
import io.dravoza.dna.core.context.config.DnaConfiguration
import io.dravoza.dna.core.context.config.STUN_SERVERS
import io.dravoza.dna.core.context.state.StateInteractor
import io.dravoza.dna.core.error.ErrorAggregator
import io.dravoza.dna.core.error.ErrorInteractor
import io.dravoza.dna.core.http.HttpRequestHandler
import io.dravoza.dna.core.http.HttpRequestInteractor
import io.dravoza.dna.core.http.RequestFactory
import io.dravoza.dna.core.http.bandwidth.BandwidthMeter
import io.dravoza.dna.core.http.circuitbreaker.endlessSequence
import io.dravoza.dna.core.js.CallExecutor
import io.dravoza.dna.core.js.PanamaConfigurationFactory
import io.dravoza.dna.core.js.PanamaInteractor
import io.dravoza.dna.core.js.PeerAgentConfigurationFactory
import io.dravoza.dna.core.js.WebViewJavaScriptInterpreter
import io.dravoza.dna.core.media.BitrateReporter
import io.dravoza.dna.core.media.BufferHealthElementWatcher
import io.dravoza.dna.core.media.DefaultQosModule
import io.dravoza.dna.core.media.JSPlayerInteractor
import io.dravoza.dna.core.media.LatencyReporter
import io.dravoza.dna.core.media.MediaElementDispatcher
import io.dravoza.dna.core.media.MediaElementHandler
import io.dravoza.dna.core.media.MediaElementWatcher
import io.dravoza.dna.core.media.PeerAgentMediaElementWatcher
import io.dravoza.dna.core.media.PlayerWrapper
import io.dravoza.dna.core.media.QosAnalyticsReporter
import io.dravoza.dna.core.monitoring.AdaptiveResourceHandler
import io.dravoza.dna.core.monitoring.BatteryWatcher
import io.dravoza.dna.core.monitoring.CpuWatcher
import io.dravoza.dna.core.monitoring.MemoryWatcher
import io.dravoza.dna.core.monitoring.Watchdog
import io.dravoza.dna.core.monitoring.Watcher
import io.dravoza.dna.core.monitoring.upload.UploadThrottler
import io.dravoza.dna.core.monitoring.upload.UploadThrottlingHandler
import io.dravoza.dna.core.peer.PeerConnectionFactory
import io.dravoza.dna.core.peer.PeerConnectionHandler
import io.dravoza.dna.core.peer.PeerConnectorInteractor
import io.dravoza.dna.core.peer.PeerDataChannelPool
import io.dravoza.dna.core.peer.signaling.MessageSerializer
import io.dravoza.dna.core.peer.signaling.SdpEncoder
import io.dravoza.dna.core.peer.signaling.SignalingConnectionFactory
import io.dravoza.dna.core.peer.signaling.SignalingHandler
import io.dravoza.dna.core.system.BaseNetworkObserver
import io.dravoza.dna.core.system.BatteryService
import io.dravoza.dna.core.system.CpuProcStatObserver
import io.dravoza.dna.core.system.CpuService
import io.dravoza.dna.core.system.CpuTopObserver
import io.dravoza.dna.core.system.CpuUpTimeObserver
import io.dravoza.dna.core.system.GarbageCollectorObserver
import io.dravoza.dna.core.system.MemoryService
import io.dravoza.dna.core.system.NatDetectionService
import io.dravoza.dna.core.system.NetworkHandler
import io.dravoza.dna.core.system.NetworkObserverApi21AndHigher
import io.dravoza.dna.core.system.NetworkService
import io.dravoza.dna.core.system.NetworkType
import io.dravoza.dna.core.system.SystemInformationService
import io.dravoza.dna.core.system.VpnObserverApi21AndHigher
import io.dravoza.dna.core.tracker.TrackerHandler
import io.dravoza.dna.core.tracker.TrackerInteractor
import io.dravoza.dna.core.utils.RelinkerLibraryLoader
import io.dravoza.dna.core.utils.StaircaseSlidingWindow
import io.dravoza.dna.core.utils.isLowRamDevice
import io.dravoza.dna.core.utils.isVpnConnected
import io.dravoza.dna.core.utils.packageInfo

import java.util.concurrent.atomic.AtomicBoolean

import okhttp3.Call
import okhttp3.OkHttpClient

// No configuration key exists for these. The battery thresholds are those BatteryWatcher's comment
// names; the others are plain values. CPU figures are usage percentages, memory figures free-memory
// percentages.
private const val CPU_OBSERVER_SLIDING_WINDOW_SIZE = 6
/**
 * The same polling delay and window size go to every CPU observer candidate, so whichever one is
 * picked samples the same way.
 */
private const val CPU_OBSERVER_POLLING_DELAY = 1000L
/**
 * For CPU usage the action threshold is below the kill threshold (80 < 95). For free memory the
 * order is reversed (20 > 10), because less free memory is worse.
 */
private const val CPU_ACTION_THRESHOLD = 80.0
private const val CPU_KILL_THRESHOLD = 95.0
private const val MEMORY_ACTION_THRESHOLD = 20.0
private const val MEMORY_KILL_THRESHOLD = 10.0
/**
 * Like free memory, a lower battery level is worse, so action at 30 comes before kill at 15.
 */
private const val BATTERY_ACTION_THRESHOLD = 30
private const val BATTERY_KILL_THRESHOLD = 15
/**
 * These three flags go to BatteryWatcher by position, in this order, after the two thresholds.
 */
private const val BATTERY_IGNORE_PLUGGED = false
private const val BATTERY_KILL_IN_POWER_SAVE_MODE = true
private const val BATTERY_KILL_IN_LOW_BATTERY = true
// Playback positions are sampled every second, so a jump of more than two seconds is a seek.
private const val DEFAULT_QOS_ERROR_MARGIN = 2000L
/**
 * 300,000 ms, which is five minutes, for the availability zone refresher's Ticker.
 */
private const val AVAILABILITY_ZONE_REFRESH_DELAY = 300000L

/**
 * WebRTC's native side is initialized once per process, before the first PeerConnectionFactory.
 */
private val isWebRtcInitialized = AtomicBoolean(false)

/**
 * Registers the beans of an activated session (the loaded phase): system services, the binary
 * store, the peer pool and signaling, the media dispatcher, the watchers and the watchdog, upload
 * throttling and the zone refresher and, last, the JS interpreter with the interactors the peer
 * agent script calls. Reads the beans of registerInitialBeans.
 */
internal fun registerDnaBeans(beanStore: BeanStore, dnaConfiguration: DnaConfiguration) {
    // Without an Android context the function returns before registering anything, so none of the
    // beans below will exist.
    val context = beanStore.androidContext ?: return
    // These beans must already be registered by registerInitialBeans. The two HTTP clients below
    // are looked up by name and cast.
    val callExecutor = beanStore.getBean<CallExecutor>()
    val errorAggregator = beanStore.getBean<ErrorAggregator>()
    val dnaCoroutineContext = beanStore.getBean<CoroutineContext>()
    val backendHttpClient = beanStore.getBean("backendOkHttpClient") as OkHttpClient
    val customerHttpClient = beanStore.getBean("customerOkHttpClient") as Call.Factory
    val nativeConf = dnaConfiguration.nativeConf
    // A single retry sequence instance, handed to the signaling factory, the zone refresher and
    // the tracker interactor.
    val retrySequence = endlessSequence(10000L, 300000L, 2.0, 2.4)

    //System
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // The low-RAM flag is read once here, at registration.
    val memoryService = MemoryService(context.isLowRamDevice(),
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
    beanStore.registerBean(memoryService)
    // The first observer the device supports measures the CPU; without one there is no CPU watcher.
    val cpuObserver = listOf(
            CpuProcStatObserver(dnaCoroutineContext, CPU_OBSERVER_SLIDING_WINDOW_SIZE, CPU_OBSERVER_POLLING_DELAY),
            CpuUpTimeObserver(dnaCoroutineContext, CPU_OBSERVER_SLIDING_WINDOW_SIZE, CPU_OBSERVER_POLLING_DELAY),
            CpuTopObserver(dnaCoroutineContext, CPU_OBSERVER_SLIDING_WINDOW_SIZE, CPU_OBSERVER_POLLING_DELAY))
            .firstOrNull { it.isDeviceCompatible() }
    // A missing observer is not registered, but CpuService still receives the null.
    cpuObserver?.let { beanStore.registerBean(it) }
    val cpuService = CpuService(cpuObserver)
    beanStore.registerBean(cpuService)
    // The API 21+ observer wraps a base observer that starts at NetworkType.NONE and reports
    // through a NetworkHandler on the call executor.
    val networkObserver = NetworkObserverApi21AndHigher(connectivityManager,
            BaseNetworkObserver(NetworkType.NONE, NetworkHandler(callExecutor)))
    beanStore.registerBean(networkObserver)
    // Gets the state manager, the KILL_ON_VPN_ACTIVATION gate and whether a VPN is connected at
    // this moment.
    val vpnObserver = VpnObserverApi21AndHigher(connectivityManager, beanStore.stateManager,
            nativeConf.getBooleanConfiguration(Configurations.KILL_ON_VPN_ACTIVATION), context.isVpnConnected())
    beanStore.registerBean(vpnObserver)
    // The same NetworkService instance later goes to PanamaConfigurationFactory.
    val networkService = NetworkService(networkObserver, vpnObserver)
    beanStore.registerBean(networkService)
    val batteryService = BatteryService(context, context.getSystemService(Context.POWER_SERVICE) as PowerManager)
    beanStore.registerBean(batteryService)
    beanStore.registerBean(SystemInformationService(context.packageInfo()))
    // Registered before registerAnalyticsBeans, whose control analytics read its natMapping.
    val natDetectionService = NatDetectionService()
    // With fewer than two STUN servers the detector stays unconfigured, but it is still
    // registered.
    dnaConfiguration.getArrayStringConfiguration(STUN_SERVERS).takeIf { it.size >= 2 }?.let {
        // The detector takes "host:port", without the "stun:" scheme WebRTC's ICE servers carry.
        natDetectionService.configure(it[0].removePrefix("stun:"), it[1].removePrefix("stun:"))
    }
    beanStore.registerBean(natDetectionService)

    //Binary
    val chunkPool = ChunkPool()
    beanStore.registerBean(chunkPool)
    val binaryDataStore = BinaryDataStore(chunkPool)
    beanStore.registerBean(binaryDataStore)

    //Peer
    val peerConnectionHandler = PeerConnectionHandler(callExecutor)
    beanStore.registerBean(peerConnectionHandler)
    val signalingHandler = SignalingHandler(callExecutor)
    beanStore.registerBean(signalingHandler)
    val messageSerializer = MessageSerializer(SdpEncoder())
    beanStore.registerBean(messageSerializer)
    // The peer token is read once here from the peer infos set at activation; a later setPeerInfos
    // does not reach this factory.
    val signalingConnectionFactory = SignalingConnectionFactory(backendHttpClient, signalingHandler, errorAggregator,
            messageSerializer, retrySequence, dnaCoroutineContext,
            dnaConfiguration.sessionInformation.peerInfos.peerToken, dnaConfiguration.infrastructure.signalingPath)
    beanStore.registerBean(signalingConnectionFactory)
    // compareAndSet lets only the first session in the process run initialize. The flag is never
    // cleared, so later sessions always skip this step.
    if (isWebRtcInitialized.compareAndSet(false, true)) {
        org.webrtc.PeerConnectionFactory.initialize(org.webrtc.PeerConnectionFactory.InitializationOptions
                .builder(context).setNativeLibraryLoader(RelinkerLibraryLoader(context)).createInitializationOptions())
    }
    // Without options the WebRTC library's own network and encryption defaults apply.
    val peerConnectionFactory = PeerConnectionFactory(false, dnaConfiguration.getArrayStringConfiguration(STUN_SERVERS),
            false, 0, true, true)
    // This factory gets the whole STUN list, not just the first two entries the NAT detector
    // takes.
    beanStore.registerBean(peerConnectionFactory)
    // Built from the signaling factory, peer connection factory, binary store and chunk pool
    // registered above, so it must come after them.
    val peerDataChannelPool = PeerDataChannelPool(peerConnectionHandler, signalingConnectionFactory, binaryDataStore,
            errorAggregator, peerConnectionFactory, dnaCoroutineContext, chunkPool, false, 0L, 0L)
    beanStore.registerBean(peerDataChannelPool)

    //Media
    val timespanKeeper = TimespanKeeper()
    beanStore.registerBean(timespanKeeper)
    // PlayerWrapper comes from the initial beans. The latency reporter, the media dispatcher and
    // JSPlayerInteractor all read this same instance.
    val playerWrapper = beanStore.getBean<PlayerWrapper>()
    // The bitrate window covers one stats period.
    val bitrateReporter = BitrateReporter(StaircaseSlidingWindow(
            dnaConfiguration.getNumericConfiguration(ANALYTICS_DELAY).toLong()
                    * dnaConfiguration.getNumericConfiguration(ANALYTICS_STATS_PERIOD_COUNT).toInt()), timespanKeeper)
    // With the defaults the window above is 10,000 ms × 6 = 60,000 ms. The same reporter is also
    // handed to JSPlayerInteractor below.
    beanStore.registerBean(bitrateReporter)
    beanStore.registerBean(LatencyReporter(playerWrapper, callExecutor))
    // Without a QosModule from the integrator, DefaultQosModule infers the playback state from the
    // positions the media dispatcher samples.
    val qosModule = beanStore.getOptionalBean<QosModule>()
            ?: DefaultQosModule(1, DEFAULT_QOS_ERROR_MARGIN).also { beanStore.registerBean(it) }
    // A QosModule supplied by the integrator is used as is and not registered again; only the
    // default one is registered above.
    beanStore.registerBean(QosAnalyticsReporter(qosModule, dnaConfiguration.isQosTester))
    val mediaElementHandler = MediaElementHandler(callExecutor)
    beanStore.registerBean(mediaElementHandler)
    // Both media watchers must be registered before the dispatcher, because its
    // getBeans<MediaElementWatcher>() call sees only beans already in the store.
    beanStore.registerBean(PeerAgentMediaElementWatcher(mediaElementHandler, 1))
    beanStore.registerBean(BufferHealthElementWatcher(1))
    // endlessSequence(1000L) is the one-second sampling that DEFAULT_QOS_ERROR_MARGIN assumes.
    beanStore.registerBean(MediaElementDispatcher(beanStore.getBeans<MediaElementWatcher>(), playerWrapper,
            dnaCoroutineContext, endlessSequence(1000L)))

    //Watchers, registered before the watchdog that reads them in this order
    val adaptiveResourceHandler = AdaptiveResourceHandler(callExecutor)
    beanStore.registerBean(adaptiveResourceHandler)
    // cpuWatcher is null exactly when no CPU observer was found. Its presence is passed to
    // PeerAgentConfigurationFactory below as a flag.
    val cpuWatcher = cpuObserver?.let {
        CpuWatcher(cpuService, adaptiveResourceHandler, CPU_ACTION_THRESHOLD, CPU_KILL_THRESHOLD)
    }?.also { beanStore.registerBean(it) }
    beanStore.registerBean(MemoryWatcher(memoryService, adaptiveResourceHandler, MEMORY_ACTION_THRESHOLD,
            MEMORY_KILL_THRESHOLD, GarbageCollectorObserver(memoryService)))
    // BatteryWatcher is the last Watcher. The Watchdog registered next takes getBeans<Watcher>()
    // at that moment and is given a 1000 ms delay.
    beanStore.registerBean(BatteryWatcher(batteryService, adaptiveResourceHandler, BATTERY_ACTION_THRESHOLD,
            BATTERY_KILL_THRESHOLD, BATTERY_IGNORE_PLUGGED, BATTERY_KILL_IN_POWER_SAVE_MODE, BATTERY_KILL_IN_LOW_BATTERY))

    //Watchdog, over the watchers registered
    beanStore.registerBean(Watchdog(beanStore.stateManager, beanStore.getBeans<Watcher>(), dnaCoroutineContext, 1000L))

    //Backend
    UploadThrottler.extractUploadThrottlingStrategy(nativeConf)?.let {
        // These two beans exist only when the native configuration yields a throttling strategy;
        // otherwise neither is registered.
        val uploadThrottlingHandler = UploadThrottlingHandler(callExecutor)
        beanStore.registerBean(uploadThrottlingHandler)
        beanStore.registerBean(UploadThrottler(dnaCoroutineContext, callFactory = backendHttpClient,
                uploadThrottlingHandler = uploadThrottlingHandler, strat = it))
    }
    // Gets the five-minute Ticker, the shared retry sequence, the key and content id, and the
    // coroutine context that holds the backend URL.
    beanStore.registerBean(AvailabilityZoneRefresher(backendHttpClient,
            Ticker(endlessSequence(AVAILABILITY_ZONE_REFRESH_DELAY)), retrySequence,
            dnaConfiguration.sessionInformation.dravozaKey, dnaConfiguration.sessionInformation.media.contentId,
            dnaCoroutineContext))

    //Interactors called by the peer agent
    val trackerHandler = TrackerHandler(callExecutor)
    // Each handler is registered on its own and also passed to its interactor below.
    beanStore.registerBean(trackerHandler)
    val hashHandler = HashHandler(callExecutor)
    beanStore.registerBean(hashHandler)
    val httpRequestHandler = HttpRequestHandler(callExecutor)
    beanStore.registerBean(httpRequestHandler)
    // Registered before the interpreter, whose getBeans<PanamaInteractor>() lookup sees only beans
    // already in the store.
    beanStore.registerBean(StateInteractor(beanStore.stateManager, errorAggregator))
    beanStore.registerBean(ErrorInteractor(errorAggregator))
    beanStore.registerBean(JSPlayerInteractor(playerWrapper, errorAggregator, bitrateReporter))
    beanStore.registerBean(BinaryDataInteractor(binaryDataStore, errorAggregator))
    beanStore.registerBean(SegmentRequestInteractor(binaryDataStore, beanStore.getBean<SegmentCallBackStore>(),
            errorAggregator, beanStore.getOptionalBean<BandwidthMeter>()))
    beanStore.registerBean(HashInteractor(hashHandler, binaryDataStore, dnaCoroutineContext))
    beanStore.registerBean(HttpRequestInteractor(customerHttpClient, httpRequestHandler, binaryDataStore, RequestFactory(),
            dnaCoroutineContext, chunkPool))
    // peerInfos is read now, so the tracker keeps the id and token set at activation; a later
    // setPeerInfos replaces the object and does not reach it.
    beanStore.registerBean(TrackerInteractor(backendHttpClient, trackerHandler, retrySequence, dnaCoroutineContext,
            dnaConfiguration.infrastructure.trackerPath, dnaConfiguration.sessionInformation.peerInfos))
    // Receives the whole SessionInformation rather than one snapshot of its peer infos.
    beanStore.registerBean(PeerConnectorInteractor(peerDataChannelPool, errorAggregator, dnaConfiguration.sessionInformation))

    //JS
    val panamaConfigurationFactory = PanamaConfigurationFactory(
            PeerAgentConfigurationFactory(nativeConf, memoryService, cpuService, cpuWatcher != null),
            networkService, nativeConf, dnaConfiguration.customerProperties, dnaConfiguration.sessionInformation)
    // Built last, from the state manager, the configuration factory built just above and every
    // PanamaInteractor registered before it.
    beanStore.registerBean(WebViewJavaScriptInterpreter(callExecutor, beanStore.stateManager, errorAggregator,
            panamaConfigurationFactory, context, beanStore.getBeans<PanamaInteractor>()))
}

/*
 * Declares typed configuration keys with their defaults. Some are grouped in the Configurations
 * object and the rest are top-level values. Numeric keys are typed Number, so integer, long, float
 * and double defaults all fit. Readers convert them with toLong or toInt as needed. The Long-typed
 * peer agent keys all default to zero.
 */
package io.dravoza.dna.core.context.config

/**
 * The configurations read from the injected configuration ("and-sdk" config, nested keys joined
 * with '_'), each with the value used when the backend sends none. Activation gates default to
 * their closed side. Delays are in milliseconds, ratios in [0, 1].
 */
object Configurations {
    val ENABLE_LOW_CAPACITY_DEVICES = Configuration("ENABLE_LOW_CAPACITY_DEVICES", false)
    val FORCE_QOS_TESTER_ON_VPN = Configuration("FORCE_QOS_TESTER_ON_VPN", false)
    /**
     * Defaults to true, unlike the other gates here. registerDnaBeans passes it to the VPN
     * observer together with the current VPN status.
     */
    val KILL_ON_VPN_ACTIVATION = Configuration("KILL_ON_VPN_ACTIVATION", true)
    val HLS_SSAI_VARIANT = Configuration("HLS_SSAI_VARIANT", "")
    val QOS_TESTER_RATIO = Configuration<Number>("QOS_TESTER_RATIO", 0.0)
    val ANALYTICS_STATS_SENDER_RATIO = Configuration<Number>("ANALYTICS_STATS_SENDER_RATIO", 1.0)
    val ANALYTICS_CONTROL_SENDER_RATIO = Configuration<Number>("ANALYTICS_CONTROL_SENDER_RATIO", 0.0)
    val ANALYTICS_CONNECTION_SENDER_RATIO = Configuration<Number>("ANALYTICS_CONNECTION_SENDER_RATIO", 0.0)
    val LIVE_PLAYLIST_LENGTH_RATIO = Configuration<Number>("LIVE_PLAYLIST_LENGTH_RATIO", 1.0)
    val ERROR_FUNNEL_ENABLE_JS = Configuration("ERROR_FUNNEL_ENABLE_JS", false)
}

/**
 * The same object as Configurations.ERROR_FUNNEL_ENABLE_JS, so both names read one key.
 */
val ERROR_FUNNEL_ENABLE_JS = Configurations.ERROR_FUNNEL_ENABLE_JS
val ENABLE_CUSTOM_HTTP_CLIENT_SEGMENT_FALLBACK = Configuration("ENABLE_CUSTOM_HTTP_CLIENT_SEGMENT_FALLBACK", false)
val BITRATE_ESTIMATOR_PERCENTILE = Configuration<Number>("BITRATE_ESTIMATOR_PERCENTILE", 0.5f)
/**
 * registerDnaBeans gives the first two entries to the NAT detector and the whole list to the peer
 * connection factory.
 */
val STUN_SERVERS = ArrayConfiguration("STUN_SERVERS", emptyArray<String>())

/**
 * Also sizes the bitrate window when multiplied by ANALYTICS_STATS_PERIOD_COUNT; the defaults give
 * 10,000 ms × 6 = 60,000 ms.
 */
val ANALYTICS_DELAY = Configuration<Number>("ANALYTICS_DELAY", 10_000L)
val ANALYTICS_RETRY_COUNT = Configuration<Number>("ANALYTICS_RETRY_COUNT", 3)
val ANALYTICS_RETRY_DELAY = Configuration<Number>("ANALYTICS_RETRY_DELAY", 5_000L)
val ANALYTICS_STATS_PERIOD_COUNT = Configuration<Number>("ANALYTICS_STATS_PERIOD_COUNT", 6)
val ANALYTICS_CONTROL_PERIOD_COUNT = Configuration<Number>("ANALYTICS_CONTROL_PERIOD_COUNT", 6)
val ANALYTICS_CONNECTION_PERIOD_COUNT = Configuration<Number>("ANALYTICS_CONNECTION_PERIOD_COUNT", 6)
val ANALYTICS_TRAFFIC_INIT_DELAY = Configuration<Number>("ANALYTICS_TRAFFIC_INIT_DELAY", 10_000L)
val ANALYTICS_TRAFFIC_MAX_DELAY = Configuration<Number>("ANALYTICS_TRAFFIC_MAX_DELAY", 60_000L)
val ANALYTICS_TRAFFIC_STEP_DELAY = Configuration<Number>("ANALYTICS_TRAFFIC_STEP_DELAY", 10_000L)

// Peer agent cache and pool sizing (PeerAgentConfigurationFactory); the P2P_*, PEER_POOL_LIMIT and
// RESOURCE_ADAPTATION_* names are also the keys written into the peer agent configuration.
val MEMORY_USAGE_RATIO = Configuration<Number>("MEMORY_USAGE_RATIO", 0.1)
val MAX_MEMORY_USAGE_RATIO = Configuration<Number>("MAX_MEMORY_USAGE_RATIO", 0.25)
val MEMORY_USAGE_INCREMENT = Configuration<Number>("MEMORY_USAGE_INCREMENT", 0.05)
val OVERRIDE_PEER_POOL_LIMIT_WHEN_NO_CPU_WATCHER = Configuration("OVERRIDE_PEER_POOL_LIMIT_WHEN_NO_CPU_WATCHER", false)
val BASE_PEER_POOL_LIMIT = Configuration<Number>("BASE_PEER_POOL_LIMIT", 10)
val PEER_PER_CPU_CORE_RATIO = Configuration<Number>("PEER_PER_CPU_CORE_RATIO", 1.5)
val P2P_CACHE_MAX_SIZE = Configuration<Long>("P2P_CACHE_MAX_SIZE", 0L)
/**
 * Typed Long, unlike the Number keys above, with a zero default like the other peer agent keys.
 */
val PEER_POOL_LIMIT = Configuration<Long>("PEER_POOL_LIMIT", 0L)
val RESOURCE_ADAPTATION_P2P_CACHE_INCREASE = Configuration<Long>("RESOURCE_ADAPTATION_P2P_CACHE_INCREASE", 0L)
val RESOURCE_ADAPTATION_P2P_CACHE_MAX = Configuration<Long>("RESOURCE_ADAPTATION_P2P_CACHE_MAX", 0L)

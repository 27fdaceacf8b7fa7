/*
 * Assembles a JSON configuration object from session, customer, native configuration and network
 * state. Customer settings are nested under propertyParameters, and the peer agent configuration
 * sits under paConfig. build reads every source each time it is called, so the result reflects
 * their values at that moment.
 */
package io.dravoza.dna.core.js

import io.dravoza.dna.core.context.config.Configurations
import io.dravoza.dna.core.context.config.SessionInformation
import io.dravoza.dna.core.context.loader.CustomerProperties
import io.dravoza.dna.core.context.loader.NativeConf
import io.dravoza.dna.core.system.NetworkService
import org.json.JSONObject

internal class PanamaConfigurationFactory(private val peerAgentConfigurationFactory: PeerAgentConfigurationFactory,
                                 private val networkService: NetworkService,
                                 private val nativeConf: NativeConf,
                                 private val customerProperties: CustomerProperties,
                                 private val sessionInformation: SessionInformation) {

    fun build(): JSONObject {
        // The network type is read once, before any JSON is built, and its panamaValue fills
        // networkType at the end.
        val localNetworkType = networkService.networkType
        val propertyParameters = JSONObject().apply {
            put("name", customerProperties.name)
            put("requested", sessionInformation.property)
            put("detectRangeRequest", customerProperties.detectRangeRequest)
            put("mobileBrowserEnabled", customerProperties.mobileBrowserEnabled)
            put("ssaiEnabled", customerProperties.ssaiEnabled)
            put("ssaiProvider", customerProperties.ssaiProvider)
            put("ssaiVariant", customerProperties.ssaiVariant)
            put("superSeederRatio", customerProperties.superSeederRatio)
            put("cellularOtherUpload", customerProperties.cellularOtherUpload)
            put("cellularOtherDownload", customerProperties.cellularOtherDownload)
            put("wifiEthernetUpload", customerProperties.wifiEthernetUpload)
            put("wifiEthernetDownload", customerProperties.wifiEthernetDownload)
            // putOpt adds ssaiOptions only when it is non-null, so the key can be absent.
            putOpt("ssaiOptions", customerProperties.ssaiOptions)
        }
        return JSONObject().apply {
            put("dravozaKey", sessionInformation.dravozaKey)
            put("contentId", sessionInformation.media.contentId)
            put("streamType", sessionInformation.media.format.name)
            put("manifestUrl", sessionInformation.media.originalUrl.toString())
            // analyticsToken and peerId both take the peer id, and backendToken takes the peer
            // token.
            put("analyticsToken", sessionInformation.peerInfos.peerId)
            put("peerId", sessionInformation.peerInfos.peerId)
            put("backendToken", sessionInformation.peerInfos.peerToken)
            put("platform", "android")
            put("platformVersion", "3.21.0")
            put("peerAgentCounter", 1)
            // The numeric configuration is widened to Double before it is stored.
            put("livePlaylistLengthRatio", nativeConf.getNumericConfiguration(Configurations.LIVE_PLAYLIST_LENGTH_RATIO).toDouble())
            put("propertyParameters", propertyParameters)
            // backendUrls is always an empty object here.
            put("backendUrls", JSONObject())
            // paConfig holds a fresh object from the peer agent factory on each build call.
            put("paConfig", peerAgentConfigurationFactory.build())
            put("networkType", localNetworkType.panamaValue)
        }
    }
}

/*
 * Exposes the current connection kind from a NetworkObserver as yes/no checks and adds network and
 * VPN time metrics to a stats JSON payload. Every property reads networkObserver.networkType
 * afresh, so two reads can disagree if the network changes between them. The VPN observer is
 * optional; without it, the VPN reads as not connected and VPN time as zero.
 */
package io.dravoza.dna.core.system

import io.dravoza.dna.core.analytics.AnalyticsReporter
import io.dravoza.dna.core.context.bean.DnaBean

import org.json.JSONException
import org.json.JSONObject

@DnaBean
class NetworkService internal constructor(private val networkObserver: NetworkObserver,
                                          private val vpnObserver: VpnObserver? = null) : AnalyticsReporter {


    val hasNetwork: Boolean
        get() = networkObserver.networkType != NetworkType.NONE

    val networkType: NetworkType
        get() = networkObserver.networkType

    val isOnCellularNetwork: Boolean
        get() = networkObserver.networkType == NetworkType.CELLULAR

    val isOnEthernetNetwork: Boolean
        get() = networkObserver.networkType == NetworkType.ETHERNET

    val isOnWifiNetwork: Boolean
        get() = networkObserver.networkType == NetworkType.WIFI

    val isVpnConnected: Boolean
        get() = vpnObserver?.isVpnConnected ?: false

    @Throws(JSONException::class)
    @Synchronized
    override fun appendStatsAnalytics(statsPayload: JSONObject) {
        with(networkObserver.getNetworkMetrics()) {
            statsPayload.put("timeSpentOnWifi", timeSpentOnWifiAndEthernetNetwork)
            statsPayload.put("timeSpentOnCellular", timeSpentOnCellularNetwork)
            statsPayload.put("timeSpentWithoutNetwork", timeSpentWithoutNetwork)
            // Without a VPN observer the key is still written, with 0.0.
            statsPayload.put("timeSpentOnVpn", vpnObserver?.getTimeSpentOnVpn() ?: 0.0f)
        }
    }
}

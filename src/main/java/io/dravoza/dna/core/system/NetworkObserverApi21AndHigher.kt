/*
 * Tracks network changes through a ConnectivityManager callback and reports each one as a network
 * type to the shared BaseNetworkObserver, which also serves the NetworkObserver calls by
 * delegation. start registers the callback and close unregisters it, so close belongs after start.
 * Both do nothing once the weakly held manager has been collected.
 */
package io.dravoza.dna.core.system

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import io.dravoza.dna.core.context.bean.AutoStartable
import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.utils.currentNetworkType
import java.lang.ref.WeakReference

@DnaBean
class NetworkObserverApi21AndHigher(
        connectivityManager: ConnectivityManager,
        private val baseNetworkObserver: BaseNetworkObserver
): ConnectivityManager.NetworkCallback(), NetworkObserver by baseNetworkObserver, AutoStartable, AutoCloseable {

    private val weakConnectivityManager = WeakReference(connectivityManager)

    override fun start() {
        // Only internet-capable networks on cellular, Wi-Fi or Ethernet transports trigger
        // callbacks.
        weakConnectivityManager.get()?.registerNetworkCallback(NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
                .build(),
                this)
    }

    override fun close() {
        weakConnectivityManager.get()?.unregisterNetworkCallback(this)
    }

    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        if (networkCapabilities == null) {
            baseNetworkObserver.networkChange(NetworkType.NONE)
        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            baseNetworkObserver.networkChange(NetworkType.ETHERNET)
        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            baseNetworkObserver.networkChange(NetworkType.WIFI)
        } else {
            baseNetworkObserver.networkChange(NetworkType.CELLULAR)
        }
    }

    override fun onLost(network: Network) {
        // Another network may still be connected, so the type is read again; none gives NONE.
        baseNetworkObserver.networkChange(weakConnectivityManager.get()?.currentNetworkType() ?: NetworkType.NONE)
    }
}

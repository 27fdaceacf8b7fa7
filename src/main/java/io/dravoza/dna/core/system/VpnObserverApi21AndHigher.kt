/*
 * Tracks whether a VPN with internet access is up through ConnectivityManager callbacks, sums the
 * time spent on it, and can switch the SDK off when a VPN connects. start registers the callback
 * and close unregisters it; both go through a weak reference, so they do nothing once the manager
 * is gone. onAvailable and onLost feed networkChange, which moves elapsed time into the counter,
 * and getTimeSpentOnVpn drains that counter.
 */
package io.dravoza.dna.core.system

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

import io.dravoza.dna.core.State
import io.dravoza.dna.core.analytics.Timer
import io.dravoza.dna.core.context.bean.AutoStartable
import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.context.state.StateManager
import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger

import java.lang.ref.WeakReference

@DnaBean
class VpnObserverApi21AndHigher internal constructor(connectivityManager: ConnectivityManager,
                                                     private val stateManager: StateManager,
                                                     private val killOnVpnConnection: Boolean,
                                                     isVpnConnected: Boolean,
                                                     private val timer: Timer = Timer())
    : ConnectivityManager.NetworkCallback(), VpnObserver, AutoStartable, AutoCloseable {

    private val weakConnectivityManager = WeakReference<ConnectivityManager>(connectivityManager)

    @Volatile
    override var isVpnConnected: Boolean = isVpnConnected
        private set

    @Volatile
    private var timeSpentOnVpnInMs: Long = 0

    override fun close() {
        weakConnectivityManager.get()?.unregisterNetworkCallback(this)
    }

    @Synchronized
    override fun getTimeSpentOnVpn(): Float {
        // Calling networkChange with the current state closes the running interval first, so time
        // up to this read is counted.
        this.networkChange(isVpnConnected)
        // For example, 2500 ms accumulated returns 2.5 seconds, and the counter resets to 0.
        return (timeSpentOnVpnInMs / 1000f)
            .also { timeSpentOnVpnInMs = 0 }
    }

    @Synchronized
    fun networkChange(isVpnConnected: Boolean) {
        Logger.debug("[NETWORK][VPN] Vpn changed -> isVpnConnected:$isVpnConnected",
            LogScope.MISC)

        // With the kill switch on, the state goes to DEFINITELY_DISABLED, and isVpnConnected and
        // the timer are left untouched.
        if (killOnVpnConnection && isVpnConnected) {
            Logger.debug("[NETWORK][VPN] Vpn kill switch -> shutdown sdk",
                LogScope.MISC)
            stateManager.updateState(State.DEFINITELY_DISABLED)
        } else {
            // The old state decides where the elapsed time goes: it counts only if the VPN was
            // connected before this change; otherwise the elapsed value is read and dropped.
            if (this.isVpnConnected) {
                timeSpentOnVpnInMs += timer.elapsedMillis()
            } else {
                timer.elapsedMillis()
            }

            this.isVpnConnected = isVpnConnected
        }
    }

    override fun onAvailable(network: Network) {
        networkChange(true)
    }

    override fun onLost(network: Network) {
        networkChange(false)
    }

    /**
     * Registers this callback for VPN transport networks that provide internet access.
     */
    override fun start() {
        Logger.debug("[NETWORK][VPN] Initial network -> vpnConnected:$isVpnConnected killOnVpnConnection:$killOnVpnConnection",
            LogScope.MISC)
        weakConnectivityManager.get()?.registerNetworkCallback(
            NetworkRequest.Builder().apply {
                // Default requests carry NOT_VPN, so it must be removed for VPN networks to match.
                removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
                addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                addTransportType(NetworkCapabilities.TRANSPORT_VPN)
            }
            .build(),
            this@VpnObserverApi21AndHigher)
    }
}

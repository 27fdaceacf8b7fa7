/*
 * Maps connectivity broadcasts to network types and passes them to the shared BaseNetworkObserver,
 * which also serves every NetworkObserver call by delegation.
 */
package io.dravoza.dna.core.system

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.ConnectivityManager.EXTRA_NETWORK_TYPE
import android.net.ConnectivityManager.EXTRA_NO_CONNECTIVITY
import android.net.ConnectivityManager.TYPE_ETHERNET
import android.net.ConnectivityManager.TYPE_WIFI
import android.net.ConnectivityManager.TYPE_WIMAX
import io.dravoza.dna.core.context.bean.BroadcastReceiverBean
import io.dravoza.dna.core.context.bean.DnaBean

@DnaBean
class NetworkObserverApi19(
        private val baseNetworkObserver: BaseNetworkObserver
): BroadcastReceiverBean(), NetworkObserver by baseNetworkObserver {

    override fun intentFilter(): IntentFilter = IntentFilter().apply {
        addAction(ConnectivityManager.CONNECTIVITY_ACTION)
    }

    override fun onReceive(context: Context?, intent: Intent) {
        // A broadcast flagged as having no connectivity reports NONE, whatever its network type.
        if (!intent.getBooleanExtra(EXTRA_NO_CONNECTIVITY, false)) {
            // WiMAX counts as WIFI, and any other type, including -1 when the extra is absent, is
            // reported as CELLULAR.
            when (intent.getIntExtra(EXTRA_NETWORK_TYPE, -1)) {
                TYPE_WIFI, TYPE_WIMAX -> baseNetworkObserver.networkChange(NetworkType.WIFI)
                TYPE_ETHERNET -> baseNetworkObserver.networkChange(NetworkType.ETHERNET)
                else -> baseNetworkObserver.networkChange(NetworkType.CELLULAR)
            }
        } else {
            baseNetworkObserver.networkChange(NetworkType.NONE)
        }
    }

}

package io.dravoza.dna.core.utils

import android.annotation.TargetApi
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import io.dravoza.dna.core.system.NetworkType

internal fun ConnectivityManager.currentNetworkType(): NetworkType =
    when {
        Build.VERSION.SDK_INT >= 21 -> currentNetworkTypeApi21AndHigher()
        else -> currentNetworkTypeApi20AndBelow()
    }

@Suppress("DEPRECATION")
private fun ConnectivityManager.currentNetworkTypeApi20AndBelow() =
    activeNetworkInfo?.takeIf { it.isConnected }?.run {
        when (type) {
            // WiMAX is reported as WIFI.
            ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_WIMAX -> NetworkType.WIFI
            ConnectivityManager.TYPE_ETHERNET -> NetworkType.ETHERNET
            else -> NetworkType.CELLULAR
        }
    } ?: NetworkType.NONE


@TargetApi(Build.VERSION_CODES.LOLLIPOP)
private fun ConnectivityManager.currentNetworkTypeApi21AndHigher(): NetworkType {
    // Each connected network is classified as ethernet first, then wifi, then cellular. Networks
    // with none of these transports are skipped and the first classified one wins. With none
    // found, the result is NONE.
    return allNetworks.asSequence().filter { getNetworkInfo(it)?.isConnected ?: false }.mapNotNull {
        val networkCapabilities = getNetworkCapabilities(it) ?: return@mapNotNull null
        when {
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> NetworkType.ETHERNET
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkType.WIFI
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkType.CELLULAR
            else -> null
        }
    }.firstOrNull() ?: NetworkType.NONE
}


internal fun ConnectivityManager.isVpnConnected(): Boolean {
    // Check for VPN Connectivity.
    // TRANSPORT_VPN is defined at API 21, so check and return false for lower versions
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // True only when some connected network has the VPN transport. Null network info or
        // capabilities count as false.
        allNetworks.any {
            getNetworkInfo(it)?.isConnected == true && getNetworkCapabilities(it)?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
        }
    } else false
}

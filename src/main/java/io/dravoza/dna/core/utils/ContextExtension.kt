/*
 * Context helpers that fetch system services, this package's own PackageInfo, and values from the
 * dna.properties asset.
 */
package io.dravoza.dna.core.utils

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import java.util.Properties

internal fun Context.isLowRamDevice() =
    getSystemService(Context.ACTIVITY_SERVICE)
        .let { it as ActivityManager }
        .isLowRamDevice()

internal fun Context.isVpnConnected(): Boolean {
    // A missing ConnectivityManager yields false.
    return (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)?.isVpnConnected() ?: false
}

internal fun Context.loadProperty(property: String): String? =
    Properties().apply {
        // The asset is reopened and parsed on every call, and a missing asset throws IOException
        // out of this function.
        assets.open("dna.properties").use {
            load(it)
        }
    }.getProperty(property)

internal fun Context.packageInfo(): PackageInfo = packageManager.getPackageInfo(packageName, 0)

/*
 * Reads a string from the application's manifest meta-data. It gives null if any step is null or
 * the key is absent.
 */
package io.dravoza.dna.core.utils

import android.content.Context
import android.content.pm.PackageManager

object ManifestMetaDataLookup {
    fun getString(context: Context, name: String): String? {
        return try {
            context.packageManager
                ?.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                ?.metaData?.getString(name)
        } catch (e: Exception) {
            // Any failure is rethrown as IllegalAccessException, with the original exception kept
            // as its cause.
            throw IllegalAccessException("Impossible to fetch DravozaKey").initCause(e)
        }
    }
}

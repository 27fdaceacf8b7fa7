/*
 * Gathers app, device and OS facts from PackageInfo and android.os.Build and writes them as a
 * nested "native" object into a support JSON payload. The app values read packageInfo on each
 * access, while brand, model and OS version are captured when the instance is built. The emulator
 * and root checks run anew on every read, so each appendSupportAnalytics call repeats them,
 * including the file lookups.
 */
package io.dravoza.dna.core.system

import android.content.pm.PackageInfo
import android.os.Build

import io.dravoza.dna.core.analytics.AnalyticsReporter
import io.dravoza.dna.core.utils.insert

import java.io.File

import org.json.JSONObject

class SystemInformationService(private val packageInfo: PackageInfo) : AnalyticsReporter {

    val applicationBuild: Int
        get() = packageInfo.versionCode

    val applicationBundleId: String
        get() = packageInfo.packageName

    val applicationVersion: String?
        get() = packageInfo.versionName

    val deviceBrand = Build.BRAND

    val deviceModel = Build.MODEL

    val isEmulator: Boolean
        get() {
            return try {
                // True if any one Build pattern matches; && binds tighter than ||, so a generic
                // brand counts only together with a generic device. Any exception makes the answer
                // false.
                Build.FINGERPRINT.startsWith("generic")
                        || Build.FINGERPRINT.startsWith("unknown")
                        || Build.MODEL.contains("google_sdk")
                        || Build.MODEL.contains("Emulator")
                        || Build.MODEL.contains("Android SDK built for x86")
                        || Build.MANUFACTURER.contains("Genymotion")
                        || Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")
                        || "google_sdk" == Build.PRODUCT
            } catch (e: Exception) {
                false
            }
        }
    val isOsRooted: Boolean
        get() {
            // A build whose tags contain test-keys is reported as rooted without checking any
            // files.
            val buildTags: String? = Build.TAGS
            @Suppress("ReplaceCallWithBinaryOperator")
            if (buildTags != null && buildTags.contains("test-keys")) return true

            // Search for common file names in common binary folders.
            val binaryFolders = arrayOf(
                "/data/local/bin/su",
                "/data/local/su",
                "/data/local/xbin/su",
                "/sbin/su",
                "/su/bin",
                "/su/bin/su",
                "/system/app/SuperSU",
                "/system/app/SuperSU.apk",
                "/system/app/Superuser",
                "/system/app/Superuser.apk",
                "/system/bin/failsafe/su",
                "/system/bin/su",
                "/system/sd/xbin/su",
                "/system/xbin/daemonsu",
                "/system/xbin/su")

            // Reports rooted as soon as one listed path exists, and the scan stops at that first
            // hit; a path whose check throws counts as absent.
            return binaryFolders.firstOrNull { fileName: String ->
                try {
                    File(fileName)
                        .exists()
                } catch (e: Throwable) {
                    false
                }
            } != null
        }

    val osName = "android"

    val osVersion = Build.VERSION.RELEASE

    override fun appendSupportAnalytics(supportPayload: JSONObject) {
        with(supportPayload) {
            // Nested insert blocks group the keys under app, device and os inside native.
            insert("native") {
                insert("app") {
                    put("bundleId", applicationBundleId)
                    put("build", applicationBuild)
                    put("version", applicationVersion)
                }
                insert("device") {
                    put("brand", deviceBrand)
                    put("model", deviceModel)
                    put("simulator", isEmulator)
                }
                insert("os") {
                    put("name", osName)
                    put("version", osVersion)
                    put("rooted", isOsRooted)
                }
            }
        }
    }
}

/*
 * Maps download and upload settings to fixed JavaScript calls on Panama and sends each one through
 * CallExecutor. The plain download and upload flags map a Boolean to an enable or a disable
 * script. The cellular and Wi-Fi/Ethernet variants take a nullable Boolean, so each of them also
 * has a reset script. No state is kept here, and every method call executes exactly one script
 * chosen from the companion constants.
 */
package io.dravoza.dna.core.transfer

import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.js.CallExecutor

@DnaBean
class DnaBehaviourHandler(private val callExecutor: CallExecutor) {

    fun updateDnaDownload(enabled: Boolean) {
        if (enabled) {
            callExecutor.execute(JS_ENABLE_DNA_DOWNLOAD)
        } else {
            callExecutor.execute(JS_DISABLE_DNA_DOWNLOAD)
        }
    }

    fun updateDnaUpload(enabled: Boolean) {
        if (enabled) {
            callExecutor.execute(JS_ENABLE_DNA_UPLOAD)
        } else {
            callExecutor.execute(JS_DISABLE_DNA_UPLOAD)
        }
    }

    /**
     * A null value sends the reset script, which keeps clearing the setting separate from turning
     * it off. False falls into the else branch. For example, null executes
     * "Panama.resetDnaDownloadOnCellular();".
     */
    fun updateDnaDownloadOnCellular(value: Boolean?) {
        when (value) {
            null -> callExecutor.execute(JS_RESET_DNA_DOWNLOAD_ON_CELLULAR)
            true -> callExecutor.execute(JS_ENABLE_DNA_DOWNLOAD_ON_CELLULAR)
            else -> callExecutor.execute(JS_DISABLE_DNA_DOWNLOAD_ON_CELLULAR)
        }
    }


    /**
     * Uses the same three-way mapping for upload on cellular: null resets, true enables, and false
     * or any other value disables.
     */
    fun updateDnaUploadOnCellular(value: Boolean?) {
        when (value) {
            null -> callExecutor.execute(JS_RESET_DNA_UPLOAD_ON_CELLULAR)
            true -> callExecutor.execute(JS_ENABLE_DNA_UPLOAD_ON_CELLULAR)
            else -> callExecutor.execute(JS_DISABLE_DNA_UPLOAD_ON_CELLULAR)
        }
    }

    /**
     * The Wi-Fi/Ethernet methods repeat the cellular pattern, so a null here resets only the
     * Wi-Fi/Ethernet setting.
     */
    fun updateDnaDownloadOnWifiEthernet(value: Boolean?) {
        when (value) {
            null -> callExecutor.execute(JS_RESET_DNA_DOWNLOAD_ON_WIFI_ETHERNET)
            true -> callExecutor.execute(JS_ENABLE_DNA_DOWNLOAD_ON_WIFI_ETHERNET)
            else -> callExecutor.execute(JS_DISABLE_DNA_DOWNLOAD_ON_WIFI_ETHERNET)
        }
    }

    fun updateDnaUploadOnWifiEthernet(value: Boolean?) {
        when (value) {
            null -> callExecutor.execute(JS_RESET_DNA_UPLOAD_ON_WIFI_ETHERNET)
            true -> callExecutor.execute(JS_ENABLE_DNA_UPLOAD_ON_WIFI_ETHERNET)
            else -> callExecutor.execute(JS_DISABLE_DNA_UPLOAD_ON_WIFI_ETHERNET)
        }
    }

    /**
     * Each constant is a complete statement that includes its trailing semicolon, so the methods
     * pass it to execute unchanged.
     */
    companion object {
        private const val JS_ENABLE_DNA_DOWNLOAD = "Panama.enableDnaDownload();"
        private const val JS_DISABLE_DNA_DOWNLOAD = "Panama.disableDnaDownload();"
        private const val JS_ENABLE_DNA_UPLOAD = "Panama.enableDnaUpload();"
        private const val JS_DISABLE_DNA_UPLOAD = "Panama.disableDnaUpload();"

        /**
         * Each per-network group has enable, disable and reset scripts to match the three states
         * of a nullable Boolean.
         */
        private const val JS_ENABLE_DNA_DOWNLOAD_ON_CELLULAR = "Panama.enableDnaDownloadOnCellular();"
        private const val JS_DISABLE_DNA_DOWNLOAD_ON_CELLULAR = "Panama.disableDnaDownloadOnCellular();"
        private const val JS_RESET_DNA_DOWNLOAD_ON_CELLULAR = "Panama.resetDnaDownloadOnCellular();"

        private const val JS_ENABLE_DNA_UPLOAD_ON_CELLULAR = "Panama.enableDnaUploadOnCellular();"
        private const val JS_DISABLE_DNA_UPLOAD_ON_CELLULAR = "Panama.disableDnaUploadOnCellular();"
        private const val JS_RESET_DNA_UPLOAD_ON_CELLULAR = "Panama.resetDnaUploadOnCellular();"

        private const val JS_ENABLE_DNA_DOWNLOAD_ON_WIFI_ETHERNET = "Panama.enableDnaDownloadOnWifiEthernet();"
        private const val JS_DISABLE_DNA_DOWNLOAD_ON_WIFI_ETHERNET = "Panama.disableDnaDownloadOnWifiEthernet();"
        private const val JS_RESET_DNA_DOWNLOAD_ON_WIFI_ETHERNET = "Panama.resetDnaDownloadOnWifiEthernet();"

        private const val JS_ENABLE_DNA_UPLOAD_ON_WIFI_ETHERNET = "Panama.enableDnaUploadOnWifiEthernet();"
        private const val JS_DISABLE_DNA_UPLOAD_ON_WIFI_ETHERNET = "Panama.disableDnaUploadOnWifiEthernet();"
        private const val JS_RESET_DNA_UPLOAD_ON_WIFI_ETHERNET = "Panama.resetDnaUploadOnWifiEthernet();"
    }
}

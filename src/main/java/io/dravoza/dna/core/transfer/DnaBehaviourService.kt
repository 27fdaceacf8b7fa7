/*
 * Holds the current download and upload settings and forwards every assignment to
 * DnaBehaviourHandler, which turns it into a JavaScript call. Reading a property returns the value
 * last stored here and does not contact the handler.
 */
package io.dravoza.dna.core.transfer

import io.dravoza.dna.core.context.bean.DnaBean

@DnaBean
class DnaBehaviourService constructor(
        private val dnaBehaviourHandler: DnaBehaviourHandler
) {

    /**
     * These backing fields start at null, and nothing is sent to the handler for these initial
     * values.
     */
    private var dnaDownloadOnCellularValue: Boolean? = null
    private var dnaDownloadOnWifiEthernetValue: Boolean? = null
    private var dnaUploadOnCellularValue: Boolean? = null
    private var dnaUploadOnWifiEthernetValue: Boolean? = null

    /**
     * The default true is held only locally; the handler hears about this flag only once the
     * setter runs.
     */
    var dnaDownload: Boolean = true
        set(value) {
            // The value is stored before the handler is notified, and the handler is notified even
            // when the new value equals the old one.
            field = value
            dnaBehaviourHandler.updateDnaDownload(value)
        }

    var dnaUpload: Boolean = true
        set(value) {
            field = value
            dnaBehaviourHandler.updateDnaUpload(value)
        }

    var dnaDownloadOnCellular: Boolean?
        get() = dnaDownloadOnCellularValue
        set(value) {
            // An assignment of null is forwarded as well, and the handler turns it into a reset
            // call.
            dnaDownloadOnCellularValue = value
            dnaBehaviourHandler.updateDnaDownloadOnCellular(value)
        }

    var dnaUploadOnCellular: Boolean?
        get() = dnaUploadOnCellularValue
        set(value) {
            dnaUploadOnCellularValue = value
            dnaBehaviourHandler.updateDnaUploadOnCellular(value)
        }

    var dnaDownloadOnWifiEthernet: Boolean?
        get() = dnaDownloadOnWifiEthernetValue
        set(value) {
            dnaDownloadOnWifiEthernetValue = value
            dnaBehaviourHandler.updateDnaDownloadOnWifiEthernet(value)
        }

    var dnaUploadOnWifiEthernet: Boolean?
        get() = dnaUploadOnWifiEthernetValue
        set(value) {
            dnaUploadOnWifiEthernetValue = value
            dnaBehaviourHandler.updateDnaUploadOnWifiEthernet(value)
        }
}

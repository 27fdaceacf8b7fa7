package io.dravoza.dna.core.context.loader

import org.json.JSONObject

/**
 * The property parameters of the activator's answer; ssaiVariant is set later from the injected
 * configuration.
 */
class CustomerProperties(
    val name: String?,
    val detectRangeRequest: Boolean?,
    val mobileBrowserEnabled: Boolean?,
    val activationRatio: Double,
    val ssaiEnabled: Boolean?,
    val ssaiProvider: String?,
    var ssaiVariant: String,
    val superSeederRatio: Double?,
    val cellularOtherUpload: Boolean,
    val cellularOtherDownload: Boolean,
    val wifiEthernetUpload: Boolean,
    val wifiEthernetDownload: Boolean,
    val ssaiOptions: JSONObject?
)

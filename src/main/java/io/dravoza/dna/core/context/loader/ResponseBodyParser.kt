/*
 * Turns JSON response bodies into activation rules, an availability zone string and injected
 * configuration. parseActivationRules reads the activator reply and hands each sub-block to a
 * private helper, while the other public parsers stand alone. Required keys go through
 * requireNotNull, which throws IllegalArgumentException, and optional blocks fall back to fixed
 * defaults so that a sparse body still yields a complete object.
 */
package io.dravoza.dna.core.context.loader

import io.dravoza.dna.core.http.circuitbreaker.InvalidResponseBodyException
import io.dravoza.dna.core.utils.merge
import io.dravoza.dna.core.utils.parseConfigurations
import org.json.JSONException
import org.json.JSONObject

fun parseActivationRules(responseBody: JSONObject): ActivationRules {
    // An absent "bypassed" key yields true, not false.
    val rulesIsBypassed = responseBody.optBoolean("bypassed", true)
    // peerId and token are checked before any sub-block. optString with a null fallback returns
    // null for an absent key, and requireNotNull turns that into IllegalArgumentException.
    val peerId = requireNotNull(responseBody.optString("peerId", null)) { "Invalid activator response body. key \"peerId\" not found" }
    val token = requireNotNull(responseBody.optString("token", null)) { "Invalid activator response body. key \"token\" not found" }
    val rulesBackendPaths = parseBackendPaths(responseBody)
    val rulesPropertyParameters= parsePropertyParameters(responseBody)
    val rulesBackendCounts = parseBackendCounts(responseBody)

    return ActivationRules(rulesIsBypassed, rulesBackendPaths, rulesPropertyParameters, rulesBackendCounts, peerId, token)
}

/**
 * Reads the "path" key and trims it. An absent key gives an empty string and a whitespace-only
 * value trims to empty, so both throw InvalidResponseBodyException with the whole body in the
 * message; for example "  eu-1 " returns "eu-1".
 */
@Throws(InvalidResponseBodyException::class)
fun parseAvailabilityZone(responseBody: JSONObject): String =
        responseBody.optString("path").trim().let {
            return if (it.isNotBlank()) {
                it
            } else {
                throw InvalidResponseBodyException("Missing availability zone from response body=$responseBody")
            }
        }

/**
 * Without a "backendCounts" block, contentActivated is false and usageQuotaReached is true, and
 * the same defaults apply to any key missing inside a present block.
 */
private fun parseBackendCounts(responseObject: JSONObject): BackendCounts {
    val backendCountsObject = responseObject.optJSONObject("backendCounts")
    val contentActivated = backendCountsObject?.optBoolean("contentActivated", false)?:false
    val usageQuotaReached = backendCountsObject?.optBoolean("usageQuotaReached", true)?:true
    return BackendCounts(contentActivated, usageQuotaReached)
}

private fun parseBackendPaths(responseObject: JSONObject): BackendPaths {
    // Unlike the counts, the backendPaths block and all three of its paths are mandatory, and a
    // missing one throws naming that key.
    val backendPathsObject = requireNotNull(responseObject.optJSONObject("backendPaths")) { "Invalid activator response body. key \"backendPaths\" not found"}
    val trackerPath = requireNotNull(backendPathsObject.optString("trackerPath", null)) { "Invalid activator response body. key \"trackerPath\" not found" }
    val signalingPath = requireNotNull(backendPathsObject.optString("signalingPath", null)) { "Invalid activator response body. key \"signalingPath\" not found" }
    val klaraPath = requireNotNull(backendPathsObject.optString("klaraPath", null)) { "Invalid activator response body. key \"klaraPath\" not found" }
    return BackendPaths(trackerPath, signalingPath, klaraPath)
}

/**
 * Missing "and-sdk", "config" or "peer-agent" sections become empty objects, so parsing goes on
 * with defaults instead of failing.
 */
@Throws(JSONException::class)
fun parseInjectedConf(responseBody: JSONObject): InjectedConf {
    fun targetNotNull(optJSONObject: JSONObject?) = optJSONObject ?: JSONObject()

    val dnaInjectedConf = targetNotNull(responseBody.optJSONObject("and-sdk"))

    val dnaInjectedConfConfig = targetNotNull(dnaInjectedConf.optJSONObject("config"))

    val injectedPeerAgentConf = targetNotNull(responseBody.optJSONObject("peer-agent"))

    val nativeConf = NativeConf()
    dnaInjectedConfConfig.parseConfigurations(nativeConf)

    // Removing "NATIVE" keeps that key out of the merge into peerAgentConfiguration, and it also
    // changes the nested object inside the caller's responseBody.
    injectedPeerAgentConf.optJSONObject("config")?.remove("NATIVE")
    nativeConf.peerAgentConfiguration.merge(injectedPeerAgentConf)

    // Each label falls back to "UNDEFINED" when its section or key is absent.
    val labelFromPeerAgent = injectedPeerAgentConf.optJSONObject("config")?.optString("CONF_LABEL", "UNDEFINED") ?: "UNDEFINED"
    val labelFromAndSdk = dnaInjectedConfConfig.optString("CONF_LABEL", "UNDEFINED") ?: "UNDEFINED"

    return InjectedConf(labelFromPeerAgent, labelFromAndSdk, nativeConf)
}

/**
 * If "propertyParameters" is absent, the fields without fallbacks stay null. If the block is
 * present but a key is missing, optBoolean gives false, optString gives an empty string and
 * optDouble gives NaN, so null means the whole block was missing.
 */
private fun parsePropertyParameters(responseObject: JSONObject): CustomerProperties {
    val propertyParameters = responseObject.optJSONObject("propertyParameters")
    val name = propertyParameters?.optString("name")
    val detectRangeRequest = propertyParameters?.optBoolean("detectRangeRequest")
    val mobileBrowserEnabled = propertyParameters?.optBoolean("mobileBrowserEnabled")
    val activationRatio = propertyParameters?.optDouble("activationRatio", 0.0) ?: 0.0
    val ssaiEnabled = propertyParameters?.optBoolean("ssaiEnabled")
    val ssaiProvider = propertyParameters?.optString("ssaiProvider")
    val superSeederRatio = propertyParameters?.optDouble("superSeederRatio")
    val cellularOtherUpload = propertyParameters?.optBoolean("cellularOtherUpload", false) ?: false //FALSE
    val cellularOtherDownload = propertyParameters?.optBoolean("cellularOtherDownload", true) ?: true //TRUE
    val wifiEthernetUpload = propertyParameters?.optBoolean("wifiEthernetUpload", true) ?: true //TRUE
    val wifiEthernetDownload = propertyParameters?.optBoolean("wifiEthernetDownload", true) ?: true //TRUE
    val ssaiOptions = propertyParameters?.optJSONObject("ssaiOptions")
    return CustomerProperties(
            name,
            detectRangeRequest,
            mobileBrowserEnabled,
            activationRatio,
            ssaiEnabled,
            ssaiProvider,
            "",
            superSeederRatio,
            cellularOtherUpload,
            cellularOtherDownload,
            wifiEthernetUpload,
            wifiEthernetDownload,
            ssaiOptions)
}

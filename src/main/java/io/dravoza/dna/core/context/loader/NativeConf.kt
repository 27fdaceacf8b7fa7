/*
 * Holds native configuration as separate mutable maps per value type, plus a peer-agent JSON
 * object. Every map defaults to empty. The typed getters delegate to the shared getConfiguration
 * helper on the matching map. A name-based string lookup reads the map directly.
 */
package io.dravoza.dna.core.context.loader

import io.dravoza.dna.core.context.config.ArrayConfiguration
import io.dravoza.dna.core.context.config.Configuration
import io.dravoza.dna.core.utils.getConfiguration
import org.json.JSONObject

class NativeConf(
    val peerAgentConfiguration: JSONObject = JSONObject(),
    val booleanConfigurations: MutableMap<String, Boolean> = HashMap(),
    val stringConfigurations: MutableMap<String, String> = HashMap(),
    val numberConfigurations: MutableMap<String, Number> = HashMap(),
    val arrayStringConfigurations: MutableMap<String, Array<String>> = HashMap()
) {

    fun getStringConfiguration(config: Configuration<String>): String =
        stringConfigurations.getConfiguration(config)

    /**
     * Direct map lookup by raw name, bypassing getConfiguration; returns null when the name is not
     * present.
     */
    fun getStringConfiguration(configName: String) = stringConfigurations[configName]

    fun getBooleanConfiguration(config: Configuration<Boolean>): Boolean =
        booleanConfigurations.getConfiguration(config)

    fun getNumericConfiguration(config: Configuration<out Number>): Number =
        numberConfigurations.getConfiguration(config)

    fun getArrayStringConfiguration(config: ArrayConfiguration<String>): Array<String> =
        arrayStringConfigurations.getConfiguration(config)
}

/*
 * Bundles a session's role flags, identity, customer properties and backend infrastructure, and
 * forwards typed setting lookups to the NativeConf. Only enum settings are resolved here: their
 * string form is read by name and mapped to a constant.
 */
package io.dravoza.dna.core.context.config

import io.dravoza.dna.core.context.loader.CustomerProperties
import io.dravoza.dna.core.context.loader.NativeConf

internal class DnaConfiguration(
        val isQosTester: Boolean,
        val isStatsSender: Boolean,
        val isControlSender: Boolean,
        val isConnectionSender: Boolean,
        val sessionInformation: SessionInformation,
        val customerProperties: CustomerProperties,
        var infrastructure: Infrastructure,
        val nativeConf: NativeConf
) {
    /**
     * A null lookup yields the default; otherwise enumValueOf needs the exact constant name, e.g.
     * "HIGH" for HIGH, and throws IllegalArgumentException for any other string.
     */
    inline fun <reified T : Enum<T>> getEnumConfiguration(config: Configuration<out T>): T {
        val enumConfString = getStringConfiguration(config.name)

        return if (enumConfString == null) config.defaultValue else {
            enumValueOf(enumConfString)
        }
    }

    fun getArrayStringConfiguration(config: ArrayConfiguration<String>): Array<String> =
            nativeConf.getArrayStringConfiguration(config)

    fun getBooleanConfiguration(config: Configuration<Boolean>): Boolean =
            nativeConf.getBooleanConfiguration(config)

    fun getNumericConfiguration(config: Configuration<out Number>): Number =
            nativeConf.getNumericConfiguration(config)

    fun getStringConfiguration(configName: String): String? =
            nativeConf.getStringConfiguration(configName)

    fun getStringConfiguration(config: Configuration<String>): String? {
        return nativeConf.getStringConfiguration(config)
    }
}

package io.dravoza.dna.core

import android.content.Context
import android.net.Uri
import io.dravoza.dna.core.log.LogLevel

/**
 * Optional settings of a session: target latency in seconds (0 leaves the stream's own), QoS
 * module, bandwidth listener and log level; start(uri) opens the session.
 */
class Configure internal constructor(private val context: Context, private val playerInteractor: PlayerInteractor) {
    private var latency = 0
    private var qosModule: QosModule? = null
    private var bandwidthListener: BandwidthListener? = null
    private var logLevel = LogLevel.WARN

    fun latency(latency: Int) = apply { this.latency = latency }

    fun qosModule(qosModule: QosModule?) = apply { this.qosModule = qosModule }

    fun bandwidthListener(bandwidthListener: BandwidthListener?) = apply { this.bandwidthListener = bandwidthListener }

    fun logLevel(logLevel: LogLevel) = apply { this.logLevel = logLevel }

    fun start(manifestUri: Uri): DnaClient =
        DnaClient.start(context, playerInteractor, latency, qosModule, bandwidthListener, logLevel, manifestUri)
}

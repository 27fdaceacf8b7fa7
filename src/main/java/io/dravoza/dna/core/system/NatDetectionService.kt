/*
 * Runs NAT type detection through a native bridge against two address:port servers and reports the
 * detected mapping in control analytics. configure parses both servers, and detection runs only
 * when both of them parse.
 */
package io.dravoza.dna.core.system

import io.dravoza.dna.core.analytics.AnalyticsReporter
import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.jericho.natdetector.NatDetectorBridge
import org.json.JSONObject

@DnaBean
class NatDetectionService : AnalyticsReporter {
    companion object {
        /**
         * Loads the native library when the class is first initialized, before any bridge call.
         */
        init {
            System.loadLibrary("natdetector")
        }
    }

    private var addrPorts: ArrayList<Pair<String, Int>> = ArrayList()

    @Synchronized
    override fun appendControlAnalytics(controlPayload: JSONObject) {
        // The mapping is read before updateNATStatus starts another detection, so it reflects
        // earlier runs.
        controlPayload.put("natMapping", NatDetectorBridge.getLastNatType().toString().toLowerCase())
        updateNATStatus()
    }

    fun configure(stunServer1: String, stunServer2: String) {
        addrPorts.clear()

        processAddressPort(stunServer1)?.let {
            addrPorts.add(it)
        }

        processAddressPort(stunServer2)?.let {
            addrPorts.add(it)
        }

        updateNATStatus()
    }

    fun updateNATStatus() {
        if (addrPorts.size == 2) {
            addrPorts[0].let { addrPort0 ->
                addrPorts[1].let { addrPort1 ->
                    NatDetectorBridge.detectNatType( addrPort0.first, addrPort0.second, addrPort1.first, addrPort1.second)
                }
            }
        }
    }
}

/**
 * Parses an "address:port" string, returning null when it is malformed.
 */
fun processAddressPort(input: String): Pair<String, Int>? {
    // "host:80" gives (host, 80), while zero or several colons, or a non-numeric port, give null.
    val values = input.split(':')
    if (values.size == 2) {
        try {
            return Pair(values[0], values[1].toInt())
        } catch (e: NumberFormatException) {
        }
    }
    return null
}

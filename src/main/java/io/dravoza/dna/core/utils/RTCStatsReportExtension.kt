/*
 * Finds the first candidate pair whose state is "succeeded", follows its local and remote
 * candidate ids to their candidate entries in the same report, and writes each side's ip:port and
 * candidate type into a JSON string. Any exception is logged and turned into "{}". With no
 * succeeded pair, or with a candidate id missing from the map, the matching fields are left out,
 * so the result can be "{}" or hold only one side.
 */
package io.dravoza.dna.core.utils

import io.dravoza.dna.core.log.Logger
import org.json.JSONObject
import org.webrtc.RTCStats
import org.webrtc.RTCStatsReport

fun RTCStatsReport.serializeDetails(): String {
    return try {
        JSONObject().apply {
            // Only the first match in the map's iteration order is used, even when several pairs
            // have succeeded.
            statsMap
                .values
                .firstOrNull { stats -> stats.type == "candidate-pair" && stats.members["state"] == "succeeded" }
                ?.let { stats ->
                    val localId = stats.members["localCandidateId"] ?: ""
                    // An absent id falls back to the empty string, so the lookup below finds
                    // nothing and that side is skipped.
                    val remoteId = stats.members["remoteCandidateId"] ?: ""

                    statsMap[localId]?.also { candidate ->
                        put("localAddress", "${candidate.members["ip"]}:${candidate.members["port"]}")
                        put("localCandidateType", candidate.members["candidateType"])
                    }

                    statsMap[remoteId]?.also { candidate ->
                        put("remoteAddress", "${candidate.members["ip"]}:${candidate.members["port"]}")
                        put("remoteCandidateType", candidate.members["candidateType"])
                    }
                }
        }.toString()
    } catch (e: Exception) {
        Logger.error(e)
        "{}"
    }
}

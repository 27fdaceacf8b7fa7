/*
 * Forwards each network type change to script code as a Panama.updateNetworkType call with its
 * panamaValue.
 */
package io.dravoza.dna.core.system

import io.dravoza.dna.core.js.CallExecutor

class NetworkHandler(private val callExecutor: CallExecutor) {
    fun updateNetworkType(networkType: NetworkType) {
        callExecutor.execute("Panama.updateNetworkType(${networkType.panamaValue});")
    }
}

/*
 * Reads analytics from a JavaScript Panama object through a CallExecutor. The suspend getters run
 * a script call, convert the returned string with toJsonObject, and on any exception pass it to
 * handleException and return an empty JSONObject.
 */
package io.dravoza.dna.core.analytics

import android.webkit.ValueCallback
import io.dravoza.dna.core.js.CallExecutor
import io.dravoza.dna.core.utils.handleException
import io.dravoza.dna.core.utils.toJsonObject
import org.json.JSONObject

class AnalyticsHandler(private var callExecutor: CallExecutor) {
    suspend fun getConnectionAnalytics(): JSONObject {
        return try {
            callExecutor.executeString("Panama.getConnectionAnalytics();").toJsonObject()
        } catch (e: Exception){
            handleException(e)
            // Callers get an empty object, not null, so a failure looks the same as an empty
            // result.
            JSONObject()
        }
    }

    suspend fun getControlAnalytics(): JSONObject {
        return try {
            callExecutor.executeString("Panama.getControlAnalytics();").toJsonObject()
        } catch (e: Exception){
            handleException(e)
            JSONObject()
        }
    }

    fun getPublicAnalytics(resultCallback: ValueCallback<String>) {
        // Nothing is caught here, and the string reaches the caller only through resultCallback,
        // unconverted.
        callExecutor.postString("Panama.getPublicAnalytics();", resultCallback)
    }

    suspend fun getStatsAnalytics(): JSONObject {
        return try {
            callExecutor.executeString("Panama.getStatsAnalytics();").toJsonObject()
        } catch (e: Exception){
            handleException(e)
            JSONObject()
        }
    }

    suspend fun getTrafficAnalytics(): JSONObject {
        return try {
            callExecutor.executeString("Panama.getTrafficAnalytics();").toJsonObject()
        } catch (e: Exception){
            handleException(e)
            JSONObject()
        }
    }
}

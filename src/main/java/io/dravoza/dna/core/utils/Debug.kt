/*
 * Reports whether the build type is debug or qa.
 */
package io.dravoza.dna.core.utils

import io.dravoza.dna.core.BuildConfig

object Debug {

    fun isQAorDebug(): Boolean {
        return BuildConfig.BUILD_TYPE == "debug" || BuildConfig.BUILD_TYPE == "qa"
    }
}

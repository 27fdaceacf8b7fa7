/*
 * Starts configuration: supplying the integrator's player interactor turns this builder into a
 * Configure.
 */
package io.dravoza.dna.core

import android.content.Context

class InteractorBuilder internal constructor(private val context: Context) {
    fun playerInteractor(playerInteractor: PlayerInteractor) = Configure(context, playerInteractor)
}

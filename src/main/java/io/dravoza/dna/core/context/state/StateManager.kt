/*
 * Tracks the SDK lifecycle as a one-way state machine that begins at STARTING. updateState accepts
 * only the transitions listed for the current state and drops the rest, and calls the dnaDisabled
 * callback when a state after access grant falls into a failure state. close() requests
 * TERMINATED. The derived flags compare enum ordinals, so they depend on the declaration order of
 * State.
 */
package io.dravoza.dna.core.context.state

import io.dravoza.dna.core.State
import io.dravoza.dna.core.State.*
import io.dravoza.dna.core.log.LogLevel
import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.log

class StateManager(private val dnaDisabled: () -> Unit) : AutoCloseable {

    private var state = State.STARTING

    override fun close() = updateState(State.TERMINATED)

    // Applies the transition only when it is allowed from the current state; others are ignored.
    fun updateState(newState: State) {
        // Logs the request before checking it, so rejected transitions still appear in the log.
        log(LogLevel.DEBUG, LogScope.MISC) { "[STATE] $state -> $newState" }
        when (state) {
            STARTING -> when (newState) {
                DNA_ACCESS_REQUESTED, TERMINATED -> state = newState
                else -> {}
            }
            // Outcomes of the access request land here without calling dnaDisabled, even
            // DEFINITELY_DISABLED or ACTIVATION_FAILED.
            DNA_ACCESS_REQUESTED -> when (newState) {
                DEFINITELY_DISABLED, DNA_ACCESS_GRANTED, ACTIVATION_FAILED,
                DISABLED_BY_BYPASS, DISABLED_BY_ACTIVATION_THRESHOLD, USAGE_QUOTA_REACHED,
                DISABLED_BY_ACTIVATION_RATIO, INVALID_DRAVOZA_KEY,
                UNAUTHORISED_DRAVOZA_KEY,DISABLED_FOR_INSUFFICIENT_CAPACITY,QOS_TESTER, TERMINATED -> state = newState
                else -> {}
            }
            // From here on, entering a failure or disabled state also calls dnaDisabled. That
            // happens once per entry, because those states then accept only TERMINATED.
            DNA_ACCESS_GRANTED -> when (newState) {
                LOADING, TERMINATED -> state = newState
                DEFINITELY_DISABLED, ACTIVATION_FAILED, LOADING_FAILED -> {
                    state = newState
                    dnaDisabled()
                }
                else -> {}
            }
            LOADING -> when (newState) {
                RUNNING, TERMINATED -> state = newState
                LOADING_FAILED, DEFINITELY_DISABLED -> {
                    state = newState
                    dnaDisabled()
                }
                else -> {}
            }
            RUNNING -> when (newState) {
                TERMINATED -> state = newState
                DEFINITELY_DISABLED -> {
                    state = newState
                    dnaDisabled()
                }
                else -> {}
            }
            // Failure and disabled states accept nothing but TERMINATED.
            LOADING_FAILED, ACTIVATION_FAILED, DISABLED_BY_BYPASS, DISABLED_BY_ACTIVATION_THRESHOLD,USAGE_QUOTA_REACHED, DISABLED_BY_ACTIVATION_RATIO, INVALID_DRAVOZA_KEY, UNAUTHORISED_DRAVOZA_KEY,DEFINITELY_DISABLED -> when (newState) {
                TERMINATED -> state = newState
                else -> {}
            }
            State.QOS_TESTER -> when (newState) {
                TERMINATED -> state = newState
                else -> {}
            }
            else -> {}
        }
    }

    fun getCurrentState(): State {
        return state
    }

    val isDnaEnabled: Boolean
        get() {
            return state == RUNNING
        }

    /**
     * True for RUNNING, TEMPORARY_DISABLED and every state declared between them.
     */
    val isDnaRunning: Boolean
        get() =  state.ordinal >= RUNNING.ordinal && state.ordinal <= TEMPORARY_DISABLED.ordinal

    val isInError: Boolean
        get() {
            return state.ordinal >= ACTIVATION_FAILED.ordinal && state.ordinal <= DEFINITELY_DISABLED.ordinal
        }
}

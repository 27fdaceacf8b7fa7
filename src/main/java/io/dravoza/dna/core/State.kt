/*
 * Lists the session states with their display text. Because the running and error checks use
 * ordinal ranges, a new state must be inserted inside the intended range.
 */
package io.dravoza.dna.core

/**
 * Session states. The declaration order is relied on: RUNNING..TEMPORARY_DISABLED counts as running
 * and ACTIVATION_FAILED..DEFINITELY_DISABLED as an error (StateManager).
 */
enum class State(val description: String) {
    STARTING("Starting"),
    DNA_ACCESS_REQUESTED("Access requested"),
    DNA_ACCESS_GRANTED("Access granted"),
    LOADING("Loading"),
    RUNNING("Running"),
    TEMPORARY_DISABLED("Temporarily disabled"),
    /**
     * Sits between the running and error ranges, so it counts as neither.
     */
    LOADING_FAILED("Loading failed"),
    ACTIVATION_FAILED("Activation failed"),
    DISABLED_BY_BYPASS("Disabled by bypass"),
    DISABLED_BY_ACTIVATION_THRESHOLD("Disabled by activation threshold"),
    USAGE_QUOTA_REACHED("Usage quota reached"),
    DISABLED_BY_ACTIVATION_RATIO("Disabled by activation ratio"),
    INVALID_DRAVOZA_KEY("Invalid dravoza key"),
    UNAUTHORISED_DRAVOZA_KEY("Unauthorised dravoza key"),
    DISABLED_FOR_INSUFFICIENT_CAPACITY("Disabled for insufficient capacity"),
    DEFINITELY_DISABLED("Definitely disabled"),
    /**
     * QOS_TESTER and TERMINATED follow DEFINITELY_DISABLED, so both are outside both ranges, as
     * are STARTING to LOADING.
     */
    QOS_TESTER("QoS tester"),
    TERMINATED("Terminated")
}

package io.dravoza.dna.core

/**
 * Player states reported to the QoS module.
 */
enum class PlaybackState {
    IDLE, PLAYING, BUFFERING, PAUSING, SEEKING, ENDED
}

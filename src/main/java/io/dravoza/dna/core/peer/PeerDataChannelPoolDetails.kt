package io.dravoza.dna.core.peer

/** Suspends until the channel's details are available. */
internal suspend fun detailsOf(channel: PeerDataChannel): String = channel.details()

/*
 * Exception type the dispatcher wraps around failures while gathering playback information.
 */
package io.dravoza.dna.core.media

import io.dravoza.dna.core.error.DnaException

class MediaWatcherException(title: String,
                            message: String? = null,
                            cause: Exception? = null) : DnaException(title, message, cause)

/*
 * Exception raised for failed CDN requests, carrying a title, optional message and cause.
 */
package io.dravoza.dna.core.http

import io.dravoza.dna.core.error.DnaException

class CdnRequestException(title: String,
                          message: String? = null,
                          cause: Exception? = null) :
    DnaException(title, message, cause) {
}

/*
 * Backend failure for SSL problems; narrows the cause to SSLException and supplies its own default
 * title.
 */
package io.dravoza.dna.core.http.circuitbreaker

import javax.net.ssl.SSLException

class BackendSslException(
        title: String = "Unable to establish a connection with Acme backend due to SSL Issues",
        message: String? = null,
        cause: SSLException? = null
) : BackendRequestException(title, message, cause)

/*
 * Response body wrapper that delegates length and type to the original body and counts bytes as
 * they are read through it. Closing the counting source reports that count, together with the time
 * elapsed since startTime, to the bandwidth meter.
 */
package io.dravoza.dna.core.http.bandwidth

import io.dravoza.dna.core.utils.Clock
import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Okio
import okio.Source

class ForwardingResponseBody(private val responseBody: ResponseBody,
                             private val bandwidthMeter: BandwidthMeter,
                             private val startTime: Long,
                             private val clock: Clock
                             ) : ResponseBody() {

    override fun contentLength(): Long = responseBody.contentLength()

    override fun contentType(): MediaType? = responseBody.contentType()

    /**
     * Each call builds a new counting wrapper with its own byte count.
     */
    override fun source(): BufferedSource {
        return Okio.buffer(source(responseBody.source()))
    }

    private fun source(source: Source): Source {
        return object : ForwardingSource(source) {
            private var bytesRead = 0L

            override fun read(sink: Buffer, byteCount: Long): Long =
                    super.read(sink, byteCount).also { if (it > 0) bytesRead += it }

            override fun close() {
                super.close()

                // Reports the bytes actually read, whatever length the response declared.
                bandwidthMeter.onTransferEnd(bytesRead,
                        clock.currentTimeMillis() - startTime)
            }
        }
    }

}

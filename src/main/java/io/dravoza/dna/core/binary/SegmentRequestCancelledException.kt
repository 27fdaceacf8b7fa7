/*
 * Signals that a pending segment request was cancelled, naming the request.
 */
package io.dravoza.dna.core.binary

import java.util.concurrent.CancellationException

internal class SegmentRequestCancelledException(segmentRequest: SegmentRequest)
    : CancellationException("Segment request has been cancelled. $segmentRequest")

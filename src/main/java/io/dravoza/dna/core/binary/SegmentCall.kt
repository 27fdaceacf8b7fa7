package io.dravoza.dna.core.binary

import io.dravoza.dna.core.binary.store.BinaryData
import io.dravoza.dna.core.http.circuitbreaker.ExecutionResult
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * One segment asked of the peer agent. executeCancellably hands the request to the agent and
 * suspends until the agent answers (resume), the call is cancelled or another call for the same
 * segment overrides it; cancelling the coroutine aborts the request on the agent's side.
 */
internal class SegmentCall(private val segmentHandler: SegmentHandler,
                           val segmentRequest: SegmentRequest) {

    @Volatile
    private var continuation: CancellableContinuation<ExecutionResult<SegmentResponse>>? = null

    suspend fun executeCancellably(): ExecutionResult<SegmentResponse> =
        suspendCancellableCoroutine { cont ->
            continuation = cont
            cont.invokeOnCancellation { segmentHandler.abortGetSegment(this) }
            segmentHandler.executeGetSegment(this)
        }

    fun resume(code: Int = 200, binaryData: BinaryData? = null) =
        complete(ExecutionResult.success(SegmentResponse(segmentRequest, code, binaryData)))

    fun cancel() = complete(ExecutionResult.failure(SegmentRequestCancelledException(segmentRequest)))

    fun override() = complete(ExecutionResult.failure(SegmentRequestOverridingException(segmentRequest)))

    private fun complete(result: ExecutionResult<SegmentResponse>) {
        continuation?.takeIf { it.isActive }?.resumeWith(Result.success(result))
    }

    override fun toString() = "SegmentCall(segmentRequest=$segmentRequest)"
}

/*
 * Wraps the outcome of an attempt: the raw value is either the success result or a Failure holding
 * the thrown exception, and each accessor tests for Failure to tell the two apart. Callers create
 * instances through success or failure, then read them with getOrNull, getOrThrow or
 * exceptionOrNull.
 */
package io.dravoza.dna.core.http.circuitbreaker

import java.io.IOException

/**
 * Result of an execution: either a success value or a [Failure] wrapping the thrown exception.
 */
class ExecutionResult<T>(private val value: Any?) {

    internal val isSuccess: Boolean
        get() = value !is Failure

    internal val isFailure: Boolean
        get() = value is Failure

    internal val shouldRetry: Boolean
        get() {
            // Only BackendRequestException subtypes and IOException count as retryable; a success
            // gives a null exception here, so it reports false.
            val exception = (value as? Failure)?.exception
            return exception is BackendRequestException || exception is IOException
        }

    internal val shouldNotRetry: Boolean
        get() = !shouldRetry

    internal fun exceptionOrNull(): Throwable? {
        return (value as? Failure)?.exception
    }

    internal fun getOrNull(): T? {
        // A success that holds null also returns null, so null alone does not mean failure.
        return if (isFailure) null else value as T
    }

    internal fun getOrThrow(): T {
        throwOnFailure()
        return value as T
    }

    internal fun throwOnFailure() {
        if (value is Failure) throw value.exception
    }

    open class Failure(@JvmField val exception: Throwable) {
        override fun equals(other: Any?): Boolean = other is Failure && exception == other.exception
        override fun hashCode(): Int = exception.hashCode()
        override fun toString() = "Failure($exception)"
    }

    companion object {
        fun <T> success(o: T): ExecutionResult<T> {
            return ExecutionResult(o)
        }

        fun <T> failure(exception: Throwable): ExecutionResult<T> {
            return ExecutionResult(Failure(exception))
        }
    }
}

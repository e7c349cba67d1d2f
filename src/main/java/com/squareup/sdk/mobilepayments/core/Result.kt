package com.squareup.sdk.mobilepayments.core

/**
 * Contains the result of an API operation.
 *
 * If [isSuccess] returns `true`, `S`'s getter method can be called to get the response data
 * object. If [isFailure] returns `true`, [C]'s getter can be called to get the error code.
 */
sealed class Result<S, C> {
  /**
   * Represents a successful operation.
   */
  class Success<S, C> internal constructor(
    /**
     * The value returned by this call
     */
    val value: S
  ) : Result<S, C>() {

    /**
     * Only value is compared. The error type C is erased at runtime, so two Success objects
     * holding equal values are equal whatever their C.
     */
    override fun equals(other: Any?): Boolean =
      if (this === other) {
        true
      } else if (javaClass != other?.javaClass) {
        false
      } else {
        value == (other as Success<*, *>).value
      }

    /**
     * A null value hashes as 0, matching equals for two null values.
     */
    override fun hashCode() = value?.hashCode() ?: 0
  }

  /**
   * Represents a failed operation.
   */
  class Failure<S, C> internal constructor(
    /**
     * The error code for this failure
     */
    val errorCode: C,
    /**
     * The human-readable description of the error.
     */
    val errorMessage: String,
    /**
     * More information about the general error, if there is any.
     */
    val details: List<ErrorDetails> = emptyList(),
    /**
     * The debug code that was returned with the error
     */
    val debugCode: String,
    /**
     * The debug message that was returned with the error
     */
    val debugMessage: String
  ) : Result<S, C>() {
    override fun equals(other: Any?): Boolean =
      when {
        this === other -> true
        javaClass != other?.javaClass -> false
        errorCode != (other as Failure<*, *>).errorCode -> false
        errorMessage != other.errorMessage -> false
        details != other.details -> false
        debugCode != other.debugCode -> false
        debugMessage != other.debugMessage -> false
        else -> true
      }

    override fun hashCode(): Int {
      // C is unconstrained and may be nullable, so a null errorCode hashes as 0.
      var result = errorCode?.hashCode() ?: 0
      result = 31 * result + errorMessage.hashCode()
      result = 31 * result + details.hashCode()
      result = 31 * result + debugCode.hashCode()
      result = 31 * result + debugMessage.hashCode()
      return result
    }
  }

  // Java conveniences; some of these would look better as properties,
  // but then Java API would have `getValue()`, but `isSuccess()`.
  // The unreachable Kotlin version hides them from Kotlin callers.

  @SinceKotlin(version = "99999.9")
  fun value(): S = (this as Success<S, C>).value

  /**
   * These accessors cast without checking. Calling a Failure accessor on a Success, or value() on
   * a Failure, throws ClassCastException, so callers must test isSuccess() or isFailure() first.
   */
  @SinceKotlin(version = "99999.9")
  fun errorCode(): C = (this as Failure<S, C>).errorCode

  @SinceKotlin(version = "99999.9")
  fun details(): List<ErrorDetails> = (this as Failure<S, C>).details

  @SinceKotlin(version = "99999.9")
  fun errorMessage(): String = (this as Failure<S, C>).errorMessage

  @SinceKotlin(version = "99999.9")
  fun debugCode(): String = (this as Failure<S, C>).debugCode

  @SinceKotlin(version = "99999.9")
  fun debugMessage(): String = (this as Failure<S, C>).debugMessage

  @SinceKotlin(version = "99999.9")
  fun isSuccess(): Boolean = this is Success

  @SinceKotlin(version = "99999.9")
  fun isFailure(): Boolean = this is Failure
}

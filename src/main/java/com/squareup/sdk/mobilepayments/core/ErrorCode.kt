package com.squareup.sdk.mobilepayments.core

/**
 * Common interface for all possible public error codes.
 */
interface ErrorCode {
  /**
   * The name of the code.
   */
  val name: String

  /**
   * Whether this error was caused by misuse of the library.
   */
  val isUsageError: Boolean
}

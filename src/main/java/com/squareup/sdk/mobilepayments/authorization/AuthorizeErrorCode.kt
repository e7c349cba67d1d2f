package com.squareup.sdk.mobilepayments.authorization

import com.squareup.sdk.mobilepayments.core.ErrorCode

enum class AuthorizeErrorCode : ErrorCode {
  /**
   * The application failed to connect to the Square servers.
   */
  NO_NETWORK,

  /**
   * The merchant's country is not supported.
   */
  UNSUPPORTED_COUNTRY,

  /**
   * Something went wrong on the client side (e.g. a wrong location id or access token).
   */
  USAGE_ERROR;

  /**
   * Only USAGE_ERROR reports true; NO_NETWORK and UNSUPPORTED_COUNTRY are not usage errors.
   */
  override val isUsageError: Boolean get() = this == USAGE_ERROR
}

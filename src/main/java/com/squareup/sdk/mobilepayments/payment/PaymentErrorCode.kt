package com.squareup.sdk.mobilepayments.payment

import com.squareup.sdk.mobilepayments.core.ErrorCode

/**
 * The error code of this [ErrorCode] indicates what went wrong.
 *
 * @param name Gets the name of the error code.
 * @param isUsageError Returns true if this error code represents a error resulting from a
 * usage error.
 */
enum class PaymentErrorCode : ErrorCode {
  /**
   * The payment was canceled by the buyer, e.g. via the built-in payment UI.
   */
  CANCELED,

  /**
   * Your application is not authorized. Have you called [MobilePaymentsSdk.authorize]?
   */
  NOT_AUTHORIZED,

  /**
   * Software or network timeout.
   */
  TIMEOUT,

  /**
   * Location Services need to be enabled in the device settings to accept payments.
   */
  LOCATION_SERVICES_DISABLED,

  /**
   * The clock on the device is skewed. Please correct the clock on your device to prevent payment transactions from failing.
   */
  DEVICE_CLOCK_SKEWED,

  /**
   * The device does not have enough information to accept payments in offline mode.All payment methods are disabled until online payment processing is possible again.
   * Once this error is observed once, it will continue to be observed for each payment attempt until the device has more information from Square about available offline payment methods.
   */
  CONSENT_NOT_PROVIDED,

  /**
   * An error resulting from a usage error. If this error code is returned, the issue is likely a result of an invalid input to an SDK API (e.g. an invalid merchant api key was provided)
   */
  USAGE_ERROR;

  /**
   * Only USAGE_ERROR reports true. CANCELED, TIMEOUT and every other code count as not usage
   * errors. A new constant that signals a usage error must be added to this check, or callers will
   * treat it as a runtime failure.
   */
  override val isUsageError: Boolean
    get() = this === USAGE_ERROR
}

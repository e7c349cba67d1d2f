package com.squareup.sdk.mobilepayments.payment

import com.squareup.sdk.mobilepayments.core.Callback
import com.squareup.sdk.mobilepayments.core.CallbackReference
import com.squareup.sdk.mobilepayments.core.Result

/**
 * When the device that the Square Mobile Payments SDK is running on has no network connectivity,
 * Square Mobile Payments SDK will accept payments when instructed to by your app and queue them for upload when network connectivity is next available.
 *
 *
 * Currently this functionality is limited to offline mode payment storage and inspection.
 */
interface OfflinePaymentQueue {
    /**
     * Provides convenient exploration and management of the offline payment queue.
     */
    fun getPayments(callback: Callback<Result<List<Payment.OfflinePayment>, PaymentErrorCode>>): CallbackReference

    /**
     * Contains the amount of all of the payments that are stored in the offline mode payment queue.
     */
    fun getTotalStoredPaymentAmount(): Result<Money, PaymentErrorCode>
}

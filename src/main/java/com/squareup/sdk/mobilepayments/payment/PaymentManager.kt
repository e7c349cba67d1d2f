package com.squareup.sdk.mobilepayments.payment

import com.squareup.sdk.mobilepayments.cardreader.CardEntryMethod
import com.squareup.sdk.mobilepayments.core.Callback
import com.squareup.sdk.mobilepayments.core.CallbackReference
import com.squareup.sdk.mobilepayments.core.Result
import java.util.Date

/**
 * `PaymentManager` provides APIs related to accepting in-person payments. On-screen prompts
 * are displayed to the buyer throughout the checkout process.
 *
 * Before you can create payments, Square Mobile Payments SDK must be authorized.
 * See [MobilePaymentsSdk.authorize]
 *
 * To start a payment:
 * <pre>
 * {@code
 *
 * PaymentParameters paymentParameters =
 *         new PaymentParameters.Builder(
 *                 new Money(1_00, CurrencyCode.USD))
 *                 .build();
 *         PromptParameters promptParameters =
 *                 new PromptParameters.Builder()
 *                 .build();
 *
 * PaymentManager paymentManager = mobilePaymentsSdk.getPaymentManager();
 *
 * paymentManager.startPaymentActivity(paymentParameters, promptParameters, new Callback<Result<Payment, PaymentErrorCode>>() {
 *   public void onResult(Result<Payment, PaymentErrorCode> result) {
 *     if (result.isSuccess()) {
 *     // handle payment completed
 *     } else {
 *     // handle error
 *     }
 *   }
 * });
 * }
 * </pre>
 */
interface PaymentManager {
    /**
     * This is nullable, so callers must handle the case where there is no handle.
     */
    fun getCurrentPaymentHandle(): PaymentHandle?
    fun setAvailableCardEntryMethodChangedCallback(callback: Callback<Set<CardEntryMethod>>): CallbackReference
    fun getAvailableCardEntryMethods(): Set<CardEntryMethod>
    /**
     * The returned handle is for cancelling and inspecting the payment. The outcome arrives only
     * through the callback.
     */
    fun startPaymentActivity(
        paymentParameters: PaymentParameters,
        promptParameters: PromptParameters,
        callback: Callback<Result<Payment, PaymentErrorCode>>
    ): PaymentHandle

    fun completePayment(
        paymentId: String,
        callback: Callback<Result<Payment, PaymentErrorCode>>
    ): PaymentHandle

    fun getOfflinePaymentQueue(): OfflinePaymentQueue
    /**
     * This is synchronous and reports failure through Result rather than by throwing.
     */
    fun getIdempotencyKey(paymentAttemptId: String): Result<String, PaymentErrorCode>
    /**
     * The callback's Result type is nullable, so receivers must handle a null value as well as a
     * failure.
     */
    fun getAllIdempotencyKeys(callback: Callback<Result<List<IdempotencyKeyData>, PaymentErrorCode>?>): CallbackReference

    /**
     * The constructor is internal, so only this module creates instances. Equality covers all
     * three fields.
     */
    data class IdempotencyKeyData
    internal constructor(
        val updatedAt: Date, val paymentAttemptId: String,
        val idempotencyKey: String
    )
}

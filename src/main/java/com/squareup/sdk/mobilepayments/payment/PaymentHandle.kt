package com.squareup.sdk.mobilepayments.payment

/**
 * Handle to an in-progress payment, returned by [PaymentManager.startPaymentActivity].
 *
 * The paymentHandle instance handles the payment process, so you'll need to keep a reference to it.
 *
 * The payment is an asynchronous task. The result is delivered to the callback passed when
 * starting the payment:
 *
 * ```
 * private class MyCreatePaymentCallback implements Callback<Result<Payment, PaymentErrorCode>> {
 * @Override
 * public void onResult(@NonNull Result<Payment, PaymentErrorCode> result) {
 * // the payment is done processing. result contains
 * // a status (Result.isSuccess()) a Payment object with an ID, and PaymentErrorCode
 * }
 * };
 * ```
 */
interface PaymentHandle {
    /**
     * The parameters that can be used to authorize a payment.
     *
     * @see PaymentParameters
     */
    val paymentParameters: PaymentParameters?

    /**
     * The total amount due (the amount passed in the [PaymentParameters]
     * plus the proposed card surcharge, if any).
     *
     * @see PaymentParameters.amountMoney
     */
    val totalMoneyWithProposedCardSurcharge: Money?

    /**
     * Current available additional payment methods for the active paymentHandle.
     */
    val additionalPaymentMethods: List<AdditionalPaymentMethod?>

    /**
     * Returns the first AdditionalPaymentMethod with the requested type,
     * if it's not one of the types represented by the final subclasses of [AdditionalPaymentMethod].
     *
     * @param type The type of the AdditionalPaymentMethod to find.
     * @return AdditionalPaymentMethod or null if an AdditionalPaymentMethod of that type is not found.
     */
    fun findMethod(type: AdditionalPaymentMethod.Type): AdditionalPaymentMethod?

    /**
     * [CancelResult.CANCELED] if the user was in a
     * state where the payment could be canceled.
     * [CancelResult.NOT_CANCELABLE] if the user was
     * past the point where the payment could be canceled.
     * [CancelResult.NO_PAYMENT_IN_PROGRESS] if there
     * was no payment to be canceled.
     */
    fun cancel(): CancelResult

    /**
     * The result of canceling a payment. These are advisory and indicate the flow of the checkout UI at the time of the call to [PaymentHandle.cancel].
     */
    enum class CancelResult {
        /**
         * Don't believe that we can cancel a payment, as no payment has started, or payment has already completed.
         */
        NO_PAYMENT_IN_PROGRESS,

        /**
         * A payment was canceled.
         */
        CANCELED,

        /**
         * A payment is in progress but cannot be canceled now.
         */
        NOT_CANCELABLE
    }
}

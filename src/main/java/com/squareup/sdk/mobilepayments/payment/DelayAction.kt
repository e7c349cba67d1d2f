package com.squareup.sdk.mobilepayments.payment

/**
 * Describes the action to take on a delayed payment.
 */
public enum class DelayAction {
    /**
     * The payment will be canceled.
     */
    CANCEL,

    /**
     * The payment will be completed.
     */
    COMPLETE,
}

package com.squareup.sdk.mobilepayments.payment

import com.squareup.sdk.mobilepayments.core.ErrorDetails

/**
 * Represents a payment method with a Square account.
 *
 * @property paymentSourceToken Token representing the payment method.
 */
public class SquareAccountDetails(
    val paymentSourceToken: String,
    val errors: List<ErrorDetails>?
) {

    /**
     * Reads the builder's fields once, so reassigning them afterwards leaves this instance
     * unchanged.
     */
    private constructor(builder: Builder) :
        this(
            paymentSourceToken = builder.paymentSourceToken,
            errors = builder.errors
        )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SquareAccountDetails

        if (paymentSourceToken != other.paymentSourceToken) return false
        // A null list and an empty list count as different values.
        return errors == other.errors
    }

    override fun hashCode(): Int {
        var result = paymentSourceToken.hashCode()
        // A null list hashes to 0, consistent with two null lists being equal.
        result = 31 * result + (errors?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        "SquareAccountDetails(paymentSourceToken='$paymentSourceToken', errors=$errors)"

    /**
     * Builder pattern for [SquareAccountDetails] to make construction of the object easier
     *
     * @param paymentSourceToken Token representing the payment method.
     */
    public class Builder(
        internal var paymentSourceToken: String,
        internal var errors: List<ErrorDetails>?
    ) {
        /**
         * Each call makes a new instance from the builder's current values, so one builder can
         * produce several objects.
         */
        public fun build(): SquareAccountDetails =
            SquareAccountDetails(this)
    }
}

package com.squareup.sdk.mobilepayments.payment

import java.util.Date

/**
 * A plain value holder. Two fees are equal when their time, type and amount all match.
 */
class PaymentProcessingFee(
    /**
     * The time when the processing fee was charged.
     */
    val effectiveAt: Date,
    /**
     * The type of processing fee. Either [Type.INITIAL] indicating an initial fee for a payment
     * or [Type.ADJUSTMENT] indicating an adjustment to an existing payment.
     */
    val type: Type,

    /**
     * The amount of the processing fee.
     */
    val amountMoney: Money
) {

    enum class Type {
        /**
         * An initial fee for a payment.
         */
        INITIAL,

        /**
         * An adjustment to an existing payment.
         */
        ADJUSTMENT
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing javaClass means an instance of any other class is never equal. A null other
        // also fails here, because its javaClass is null.
        if (javaClass != other?.javaClass) return false

        other as PaymentProcessingFee

        if (effectiveAt != other.effectiveAt) return false
        if (type != other.type) return false
        if (amountMoney != other.amountMoney) return false

        return true
    }

    /**
     * Date is mutable. Changing effectiveAt while the fee sits in a hashed collection changes this
     * value.
     */
    override fun hashCode(): Int {
        var result = effectiveAt.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + amountMoney.hashCode()
        return result
    }

    override fun toString(): String {
        return "PaymentProcessingFee(effectiveAt=$effectiveAt, type=$type, amountMoney=$amountMoney)"
    }


}

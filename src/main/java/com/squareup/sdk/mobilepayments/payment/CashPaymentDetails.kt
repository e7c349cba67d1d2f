/*
 * Holds the two Money amounts of a cash payment, the money the buyer supplied and the change given
 * back, and compares instances by value. Instances come from the public constructor or from
 * Builder, whose build passes itself to the private constructor, which copies both fields.
 */
package com.squareup.sdk.mobilepayments.payment

public class CashPaymentDetails(
    public val buyerSuppliedMoney: Money,
    public val changeBackMoney: Money
) {
    private constructor(builder: Builder) : this(builder.buyerSuppliedMoney, builder.changeBackMoney)

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // A null other, or an object of any other class, returns false here, so the cast below
        // cannot fail.
        if (javaClass != other?.javaClass) {
            return false
        }
        other as CashPaymentDetails
        if (buyerSuppliedMoney != other.buyerSuppliedMoney) {
            return false
        }
        if (changeBackMoney != other.changeBackMoney) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        var result = buyerSuppliedMoney.hashCode()
        result = 31 * result + changeBackMoney.hashCode()
        return result
    }

    override fun toString(): String = "CashPaymentDetails(" +
                "buyerSuppliedMoney=$buyerSuppliedMoney, " +
                "changeBackMoney=$changeBackMoney" +
                ")"

    public class Builder(
        internal var buyerSuppliedMoney: Money,
        internal var changeBackMoney: Money
    ) {
        public fun build(): CashPaymentDetails = CashPaymentDetails(this)
    }
}

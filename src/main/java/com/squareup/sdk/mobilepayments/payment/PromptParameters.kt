package com.squareup.sdk.mobilepayments.payment

/**
 * Parameters to configure the Payment Optional Prompt the SDK displays to the buyer - set in PaymentParameters.
 *
 * @property mode Configure whether to use the prompt parameters or defer to the Settings on Square's side.
 * @property additionalPaymentMethods List of additional payment types, e.g. cash, to accept.
 */
public class PromptParameters(
    val mode: PromptMode = PromptMode.DEFAULT,
    val additionalPaymentMethods: List<AdditionalPaymentMethod.Type> =
        AdditionalPaymentMethod.allPaymentMethods
) {
    /**
     * A plain class, so value equality over mode and the method list is written out here.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PromptParameters

        if (mode != other.mode) return false
        // List equality is element-wise and order-sensitive, so the same methods in another order
        // are unequal.
        if (additionalPaymentMethods != other.additionalPaymentMethods) return false

        return true
    }

    override fun hashCode(): Int {
        var result = mode.hashCode()
        // Hashes exactly the fields equals compares, so equal objects always hash alike.
        result = 31 * result + additionalPaymentMethods.hashCode()
        return result
    }

    override fun toString(): String =
        "PromptParameters(mode=$mode, additionalPaymentMethods=$additionalPaymentMethods)"
}

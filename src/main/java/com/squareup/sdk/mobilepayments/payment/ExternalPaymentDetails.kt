package com.squareup.sdk.mobilepayments.payment

/**
 * Contains details related to the external tender type, used when a payment is accepted with external tender types.
 *
 * @param type The external payment details type.
 * @param source The Square Point of Sale app the merchant used to accept the payment. It is only applicable when the external tender type is of type `EXTERNAL`.
 * @param sourceId A unique ID from the source, such as a check number or transaction ID.
 * @param sourceFeeMoney The amount of money, in the smallest unit of the currency, that the external source charged. It is only applicable when the external tender type is of type `EXTERNAL`.
 */
class ExternalPaymentDetails(
    val type: String,
    val source: String,
    val sourceId: String? = null,
    val sourceFeeMoney: Money? = null
) {
    /**
     * The only path to this constructor is Builder.build(), which copies the builder's four fields
     * unchanged.
     */
    private constructor(builder: Builder) : this(
        builder.type,
        builder.source,
        builder.sourceId,
        builder.sourceFeeMoney
    )

    /**
     * There are no defaults here, unlike the primary constructor, so sourceId and sourceFeeMoney
     * must be passed, as null if unused. The fields are internal, so only this module can change
     * them before build().
     */
    class Builder(
        internal var type: String,
        internal var source: String,
        internal var sourceId: String?,
        internal var sourceFeeMoney: Money?,
    ) {
        fun build(): ExternalPaymentDetails {
            return ExternalPaymentDetails(this)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ExternalPaymentDetails

        if (type != other.type) return false
        if (source != other.source) return false
        if (sourceId != other.sourceId) return false
        // Money equality compares amount and currency code, so the same amount in two currencies
        // is not equal.
        if (sourceFeeMoney != other.sourceFeeMoney) return false

        return true
    }

    /**
     * This is consistent with equals, and null optional fields contribute 0.
     */
    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + source.hashCode()
        result = 31 * result + (sourceId?.hashCode() ?: 0)
        result = 31 * result + (sourceFeeMoney?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ExternalPaymentDetails(type='$type', source='$source', sourceId=$sourceId, sourceFeeMoney=$sourceFeeMoney)"
    }

    enum class ExternalTenderType {
        CHECK,
        BANK_TRANSFER,
        OTHER_GIFT_CARD,
        CRYPTO,
        SQUARE_CASH,
        SOCIAL,
        EXTERNAL,
        EMONEY,
        CARD,
        STORED_BALANCE,
        FOOD_VOUCHER,
        OTHER;
    }
}

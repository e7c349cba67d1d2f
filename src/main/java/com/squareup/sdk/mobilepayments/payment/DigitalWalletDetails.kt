package com.squareup.sdk.mobilepayments.payment

/**
 * Describes a digital wallet payment.
 * @property walletBrand The brand of digital wallet.
 * @property buyerId Buyer ID for this digital wallet payment.
 * @property lightningDetails Details of a lightning payment, if any.
 */
public class DigitalWalletDetails(
    public val walletBrand: WalletBrand,
    public val buyerId: String?,
    public val lightningDetails: LightningDetails? = null
) {
    private constructor(builder: Builder) : this(
        builder.walletBrand,
        builder.buyerId,
        builder.lightningDetails
    )

    public enum class WalletBrand {
        /**
         * Cash App wallet brand.
         */
        CASH_APP,

        /**
         * PayPay wallet brand.
         */
        PAYPAY,

        /**
         * Alipay wallet brand.
         */
        ALIPAY,

        /**
         * au PAY wallet brand.
         */
        AU_PAY,

        /**
         * d払い wallet brand.
         */
        D_BARAI,

        /**
         * merpay wallet brand.
         */
        MERPAY,

        /**
         * Rakuten Pay wallet brand.
         */
        RAKUTEN_PAY,

        /**
         * WeChat Pay wallet brand.
         */
        WECHAT_PAY,

        /**
         * Lightning wallet brand.
         */
        LIGHTNING,

        /**
         * Unknown digital wallet brand.
         */
        UNKNOWN,
    }

    /**
     * Represents the data for a lightning payment.
     * @property paymentUrl The payment URL.
     * @property expiresAt The value for expiry.
     * @property amountMilliSats The value for amount in millisatoshis.
     */
    public data class LightningDetails(
        public val paymentUrl: String?,
        public val expiresAt: String?,
        public val amountMilliSats: Long?
    ) {
        /**
         * `paymentUrl` is masked in the text form, but as a data class this type still compares
         * and hashes it. It also exposes it through `component1` and `copy`.
         */
        override fun toString(): String {
            return buildString {
                append("LightningDetails(")
                append("paymentUrl=<redacted>, ")
                append("expiresAt=$expiresAt, ")
                append("amountMilliSats=$amountMilliSats")
                append(")")
            }
        }
    }

    /**
     * `lightningDetails` is a data class, so it is compared field by field, including
     * `paymentUrl`. Two wallets differing only in that URL are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (javaClass != other?.javaClass) {
            return false
        }
        other as DigitalWalletDetails
        if (walletBrand != other.walletBrand) {
            return false
        }
        if (buyerId != other.buyerId) {
            return false
        }
        if (lightningDetails != other.lightningDetails) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        var result = walletBrand.hashCode()
        // A null `buyerId` or `lightningDetails` adds 0, in step with `equals` treating two nulls
        // as equal.
        result = 31 * result + (buyerId?.hashCode() ?: 0)
        result = 31 * result + (lightningDetails?.hashCode() ?: 0)
        return result
    }

    /**
     * Appending `lightningDetails` calls its own `toString`, so the payment URL stays masked in
     * this output too.
     */
    override fun toString(): String = buildString {
        append("DigitalWalletDetails(")
        append("walletBrand=$walletBrand, ")
        append("buyerId=$buyerId, ")
        append("lightningDetails=$lightningDetails")
        append(")")
    }

    /**
     * Only `walletBrand` is required. `buyerId` and `lightningDetails` stay null unless set before
     * `build`.
     */
    public class Builder(
        internal var walletBrand: WalletBrand,
        internal var buyerId: String? = null,
        internal var lightningDetails: LightningDetails? = null
    ) {
        public fun build(): DigitalWalletDetails = DigitalWalletDetails(this)
    }
}

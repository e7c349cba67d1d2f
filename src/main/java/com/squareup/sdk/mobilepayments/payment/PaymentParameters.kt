package com.squareup.sdk.mobilepayments.payment

/**
 * Parameters for taking a payment.
 */
class PaymentParameters private constructor(
    /**
     * The total amount of money to charge to the buyer's payment instrument.
     */
    val amountMoney: Money,

    /**
     * The amount of money to allocate towards a tip.
     */
    val tipMoney: Money?,

    @Deprecated("Use paymentAttemptId instead", level = DeprecationLevel.ERROR)
    val idempotencyKey: String? = null,
    val paymentAttemptId: String,

    val acceptPartialAuthorization: Boolean,

    /**
     * The amount of money to split off for the app.
     */
    val appFeeMoney: Money?,

    val orderId: String?,

    val autocomplete: Boolean,

    /**
     * Duration of time to wait before performing [delayAction].
     */
    val delayDuration: Long?,

    /**
     * The action to take on the payment if it has not been manually completed or canceled within
     * [delayDuration].
     */
    val delayAction: DelayAction?,

    /**
     * The team member ID to associate with this payment.
     */
    val teamMemberId: String?,

    val customerId: String?,

    /**
     * The merchant location ID to associate with this payment.
     */
    val locationId: String?,

    /**
     * An optional ID to associate with the payment.
     */
    val referenceId: String?,

    /**
     * A seller note to help identify the payment.
     */
    val note: String?,

    /**
     * The statement description for this payment.
     */
    val statementDescription: String?,

    /**
     * The processing mode for this payment.
     */
    val processingMode: ProcessingMode,

    /**
     * Whether this payment may be checked for card surcharge eligibility.
     */
    val allowCardSurcharge: Boolean
) {

    /**
     * Both constructors are private, so build() is the only way in and these checks run on every
     * instance. A mismatch throws IllegalArgumentException out of build().
     */
    init {
        val baseCurrencyCode = amountMoney.currencyCode
        // A null tip adds nothing, so it is never checked. A non-null tip must use the same
        // currency code as amountMoney.
        if (tipMoney != null && tipMoney.currencyCode != baseCurrencyCode) {
            throw IllegalArgumentException("Currency must be consistent, but amountMoney uses $baseCurrencyCode and tipMoney uses ${tipMoney.currencyCode}")
        }
        // appFeeMoney follows the same rule as tipMoney: it may be null, but if set it must share
        // amountMoney's currency code.
        if (appFeeMoney != null && appFeeMoney.currencyCode != baseCurrencyCode) {
            throw IllegalArgumentException("Currency must be consistent, but amountMoney uses $baseCurrencyCode and appFeeMoney uses ${appFeeMoney.currencyCode}")
        }
        // The type is non-null, so only the empty string needs rejecting here. An empty ID fails
        // even when every other field is valid.
        if (paymentAttemptId.isEmpty()) {
            throw IllegalArgumentException("Payment attempt ID must be provided")
        }
    }

    /**
     * Creates a builder initialized with the values in these parameters.
     */
    fun buildUpon(): Builder =
        Builder(amountMoney,
            processingMode,
            allowCardSurcharge,
            paymentAttemptId)
            .autocomplete(autocomplete)
            .tipMoney(tipMoney)
            .appFeeMoney(appFeeMoney)
            .orderId(orderId)
            .customerId(customerId)
            .referenceId(referenceId)
            .note(note)
            .statementDescription(statementDescription)
            .acceptPartialAuthorization(acceptPartialAuthorization)
            .teamMemberId(teamMemberId)
            .locationId(locationId)
            .delayAction(delayAction)
            .delayDuration(delayDuration)

    /**
     * Equality compares every field listed below. Keep this list and hashCode's list the same, so
     * that equal instances always hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Kotlin classes are final unless marked open, so an is-check gives the same result as
        // comparing classes.
        if (other !is PaymentParameters) return false

        if (amountMoney != other.amountMoney) return false
        if (tipMoney != other.tipMoney) return false
        if (paymentAttemptId != other.paymentAttemptId) return false
        if (acceptPartialAuthorization != other.acceptPartialAuthorization) return false
        if (appFeeMoney != other.appFeeMoney) return false
        if (orderId != other.orderId) return false
        if (autocomplete != other.autocomplete) return false
        if (delayDuration != other.delayDuration) return false
        if (delayAction != other.delayAction) return false
        if (teamMemberId != other.teamMemberId) return false
        if (customerId != other.customerId) return false
        if (locationId != other.locationId) return false
        if (referenceId != other.referenceId) return false
        if (note != other.note) return false
        if (statementDescription != other.statementDescription) return false
        if (processingMode != other.processingMode) return false
        if (allowCardSurcharge != other.allowCardSurcharge) return false

        return true
    }

    /**
     * Each step multiplies by 31 and adds the next field's hash, and a null field adds 0. With
     * amountMoney hashing to 1 and tipMoney null, the second step gives 31 * 1 + 0 = 31. Overflow
     * wraps silently, which is harmless for a hash.
     */
    override fun hashCode(): Int {
        var result = amountMoney.hashCode()
        result = 31 * result + (tipMoney?.hashCode() ?: 0)
        result = 31 * result + paymentAttemptId.hashCode()
        result = 31 * result + acceptPartialAuthorization.hashCode()
        result = 31 * result + (appFeeMoney?.hashCode() ?: 0)
        result = 31 * result + (orderId?.hashCode() ?: 0)
        result = 31 * result + autocomplete.hashCode()
        result = 31 * result + (delayDuration?.hashCode() ?: 0)
        result = 31 * result + (delayAction?.hashCode() ?: 0)
        result = 31 * result + (teamMemberId?.hashCode() ?: 0)
        result = 31 * result + (customerId?.hashCode() ?: 0)
        result = 31 * result + (locationId?.hashCode() ?: 0)
        result = 31 * result + (referenceId?.hashCode() ?: 0)
        result = 31 * result + (note?.hashCode() ?: 0)
        result = 31 * result + (statementDescription?.hashCode() ?: 0)
        result = 31 * result + processingMode.hashCode()
        result = 31 * result + allowCardSurcharge.hashCode()
        return result
    }

    override fun toString(): String {
        return "PaymentParameters(amountMoney=$amountMoney, tipMoney=$tipMoney, paymentAttemptId='$paymentAttemptId', acceptPartialAuthorization=$acceptPartialAuthorization, appFeeMoney=$appFeeMoney, orderId=$orderId, autocomplete=$autocomplete, delayDuration=$delayDuration, delayAction=$delayAction, teamMemberId=$teamMemberId, customerId=$customerId, locationId=$locationId, referenceId=$referenceId, note=$note, statementDescription=$statementDescription, processingMode=$processingMode, allowCardSurcharge=$allowCardSurcharge)"
    }

    /**
     * The four constructor values are required. Everything else is optional and starts at the
     * defaults below.
     */
    class Builder(
        private val amount: Money,
        private val processingMode: ProcessingMode,
        private val allowCardSurcharge: Boolean,
        private val paymentAttemptId: String
    ) {
        private var tipMoney: Money? = null
        private var appFeeMoney: Money? = null
        private var orderId: String? = null
        /**
         * A payment completes by itself unless the caller sets this to false.
         */
        private var autocomplete: Boolean = true
        /**
         * Partial approvals are refused unless the caller opts in.
         */
        private var acceptPartialAuthorization: Boolean = false
        private var delayAction: DelayAction? = null
        private var delayDuration: Long? = null
        private var customerId: String? = null
        private var teamMemberId: String? = null
        private var locationId: String? = null
        private var referenceId: String? = null
        private var note: String? = null
        private var statementDescription: String? = null
        /**
         * Only the deprecated idempotencyKey() setter writes this, and its ERROR level stops
         * Kotlin callers from compiling a call to it.
         */
        private var idempotencyKey: String? = null

        /**
         * Sets the amount of money to allocate towards a tip for this payment.
         */
        fun tipMoney(amount: Money?): Builder =
            apply { this.tipMoney = amount }

        /**
         * Sets the amount of money to split off for the app.
         */
        fun appFeeMoney(amount: Money?): Builder =
            apply { this.appFeeMoney = amount }

        /**
         * Sets the Order ID that this payment is for.
         */
        fun orderId(orderId: String?): Builder =
            apply { this.orderId = orderId }

        /**
         * If true then this payment will be completed automatically. If false then this payment will
         * require explicit completion. The default value is true.
         */
        fun autocomplete(autoComplete: Boolean): Builder =
            apply { this.autocomplete = autoComplete }

        /**
         * If true then partial approvals will be accepted. The default value is false.
         */
        fun acceptPartialAuthorization(acceptPartialAuthorization: Boolean): Builder =
            apply { this.acceptPartialAuthorization = acceptPartialAuthorization }

        /**
         * Links the customer ID to the payment.
         */
        fun customerId(customerId: String?): Builder =
            apply { this.customerId = customerId }

        /**
         * The action to take on the payment if it has not been manually completed or canceled within
         * [PaymentParameters.delayDuration].
         */
        fun delayAction(delayAction: DelayAction?): Builder =
            apply { this.delayAction = delayAction }

        /**
         * Duration of time to wait before performing [delayAction].
         */
        fun delayDuration(delayDuration: Long?): Builder =
            apply { this.delayDuration = delayDuration }

        /**
         * The team member ID to go into the payment processing
         */
        fun teamMemberId(teamMemberId: String?): Builder =
            apply { this.teamMemberId = teamMemberId }

        /**
         * The merchant location ID to take this payment in.
         */
        fun locationId(locationId: String?): Builder =
            apply { this.locationId = locationId }

        /**
         * An optional ID to associate with the payment.
         */
        fun referenceId(referenceId: String?): Builder =
            apply { this.referenceId = referenceId }

        /**
         * A seller note to help identify the payment.
         */
        fun note(note: String?): Builder =
            apply { this.note = note }

        /**
         * A custom statement description for this payment.
         */
        fun statementDescription(description: String?): Builder =
            apply { this.statementDescription = description }

        /**
         * No longer supported; the payment attempt ID must be passed into the builder constructor.
         * Always throws.
         */
        @Deprecated("paymentAttemptId is now a required field set in the builder.", ReplaceWith("PaymentParameters.Builder(amount, processingMode, allowCardSurcharge, paymentAttemptId)"), DeprecationLevel.ERROR)
        fun paymentAttemptId(paymentAttemptId: String?): Builder =
            error("Deprecated! PaymentAttemptId:$paymentAttemptId should be passed into builder constructor.")

        /**
         * Sets the idempotency key.
         */
        @Deprecated("Use paymentAttemptId instead", level = DeprecationLevel.ERROR)
        fun idempotencyKey(idempotencyKey: String?): Builder =
            apply { this.idempotencyKey = idempotencyKey }


        /**
         * The values are passed by position, and many neighbours share a type (String?, Money?). A
         * swapped pair, such as teamMemberId and customerId, would still compile. Keep this order
         * matched to the constructor. Validation runs in init, so this can throw
         * IllegalArgumentException.
         */
        fun build(): PaymentParameters =
            PaymentParameters(
                amount,
                tipMoney,
                idempotencyKey,
                paymentAttemptId,
                acceptPartialAuthorization,
                appFeeMoney,
                orderId,
                autocomplete,
                delayDuration,
                delayAction,
                teamMemberId,
                customerId,
                locationId,
                referenceId,
                note,
                statementDescription,
                processingMode,
                allowCardSurcharge)
    }

}

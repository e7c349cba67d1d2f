package com.squareup.sdk.mobilepayments.payment

import com.squareup.sdk.mobilepayments.payment.CardPaymentDetails.OfflineCardPaymentDetails
import com.squareup.sdk.mobilepayments.payment.CardPaymentDetails.OnlineCardPaymentDetails
import java.util.Date

/**
 * A value used to mark parameters that should be hidden from the external API.
 */
private const val HIDE_API = "99999.9"

/**
 * Both subclasses have private constructors, so their instances can only come from their nested
 * Builder classes.
 */
sealed class Payment {
  @SinceKotlin(HIDE_API)
  fun isOnlinePayment(): Boolean = this is OnlinePayment

  @SinceKotlin(HIDE_API)
  fun isOfflinePayment(): Boolean = this is OfflinePayment

  @SinceKotlin(HIDE_API)
  fun asOnlinePayment(): OnlinePayment = this as OnlinePayment

  @SinceKotlin(HIDE_API)
  fun asOfflinePayment(): OfflinePayment = this as OfflinePayment

  /**
   * The date/time when this payment was created.
   *
   * @return the [Date] of this payment.
   */
  abstract val createdAt: Date

  /**
   * The date/time when this payment was last updated.
   *
   * @return the [Date] of this payment.
   */
  abstract val updatedAt: Date

  /**
   * The payment's money amount, **excluding tip**.
   *
   * @return base [Money] amount of this payment.
   */
  abstract val amountMoney: Money

  /** Returns the tip money amount of this payment, if any. */
  abstract val tipMoney: Money?

  /** Returns the total money amount of this payment, which includes base amount plus the tip. */
  val totalMoney: Money
    get() = Money(amountMoney.amount + (tipMoney?.amount ?: 0L), amountMoney.currencyCode)

  /**
   * The application fee of this payment.
   *
   * @return the [Money] amount for the application fee of this payment.
   */
  abstract val appFeeMoney: Money?

  /**
   * The seller's Square location ID where this payment was accepted.
   *
   * @return the [String] ID of the location where this payment was accepted.
   */
  abstract val locationId: String

  /**
   * The ID of the order associated with the payment.
   *
   * @return the order ID that defines payment.
   */
  abstract val orderId: String?

  /**
   * An optional ID that associates the payment with an entity in another system.
   *
   * @return an optional [String] ID associated with the payment.
   */
  abstract val referenceId: String?

  /**
   * The payment source type for this payment.
   *
   * @return a [SourceType] for this [Payment].
   */
  abstract val sourceType: SourceType

  /**
   * The details of the card used for the payment.
   *
   * @return a [CardPaymentDetails] for this [Payment] or `null`.
   */
  abstract val cardDetails: CardPaymentDetails?

  /**
   * The details of the cash used for the payment.
   *
   * @return a [CashPaymentDetails] for this [Payment] or `null`.
   */
  abstract val cashDetails: CashPaymentDetails?

  /**
   * The details of the external payment used for the payment.
   *
   * @return a [ExternalPaymentDetails] for this [Payment] or `null`.
   */
  abstract val externalDetails: ExternalPaymentDetails?

  class OnlinePayment private constructor(
    /**
     * The payment's ID.
     *
     * @return the [String] ID of this payment.
     */
    val id: String,

    override val createdAt: Date,
    override val updatedAt: Date,
    override val amountMoney: Money,
    override val tipMoney: Money?,
    override val appFeeMoney: Money?,

    val processingFee: List<PaymentProcessingFee>,
    /**
     * The payment's status.
     *
     * @return a [Status] for this payment.
     */
    val status: Status,

    override val sourceType: SourceType,
    override val cardDetails: OnlineCardPaymentDetails?,

    override val locationId: String,
    override val orderId: String?,
    override val referenceId: String?,
    /**
     * The payment's Customer ID.
     *
     * @return `null` if this [OnlinePayment] was not attached to a Customer.
     */
    val customerId: String?,

    /** Return the note of this [Payment]. */
    val note: String?,

    /** Returns the statement description of this [Payment]. */
    val statementDescription: String?,

    /** Returns the capabilities of this [Payment]. */
    val capabilities: Capabilities,

    /** Receipt identifier the system assigns for the payment. */
    val receiptNumber: String?,

    /** Returns the team member associated with this [Payment]. */
    val teamMemberId: String?,

    val remainingBalance: Money?,

    override val cashDetails: CashPaymentDetails?,
    override val externalDetails: ExternalPaymentDetails?,

    val squareAccountDetails: SquareAccountDetails?,

    val digitalWalletDetails: DigitalWalletDetails?,
    /** receipt_url of this [Payment]. */
    val receiptUrl: String?
  ) : Payment() {

    // Copies the builder's current values in the same order as the primary constructor's
    // parameters. The fee list is passed as the builder's own list, not a copy.
    private constructor(builder: Builder) : this(
        builder.id,
        builder.createdAt,
        builder.updatedAt,
        builder.amountMoney,
        builder.tipMoney,
        builder.appFeeMoney,
        builder.processingFees,
        builder.status,
        builder.sourceType,
        builder.cardDetails,
        builder.locationId,
        builder.orderId,
        builder.referenceId,
        builder.customerId,
        builder.note,
        builder.statementDescription,
        builder.capabilities,
        builder.receiptNumber,
        builder.teamMemberId,
        builder.remainingBalance,
        builder.cashDetails,
        builder.externalDetails,
        builder.squareAccountDetails,
        builder.digitalWalletDetails,
        builder.receiptUrl
    )

    /**
     * Returns a new [Builder] instance with `this` payment's values.
     *
     * This method can be used to "copy and update" a payment with new values. For example:
     *
     * ```
     * val payment = ...
     * val copy = payment.buildUpon()
     *   .customerId("new-customer-id")
     *   .build()
     * ```
     *
     * @return a new [Builder] instance with `this` payment's values.
     */
    fun buildUpon(): Builder {
      // Both dates are copied on purpose. The builder defaults them to the time it was created, so
      // leaving them out would give the copy new timestamps, and the copy would no longer equal
      // this payment.
      val builder = Builder(id, amountMoney, status, locationId, sourceType)
          .createdAt(createdAt)
          .updatedAt(updatedAt)
          .capabilities(capabilities)

      // Null fields are skipped rather than passed. Several setters only take non-null values, and
      // the builder already defaults each of these fields to null, so skipping them gives the same
      // result.
      tipMoney?.let { builder.tipMoney(it) }
      appFeeMoney?.let { builder.appFeeMoney(it) }
      // Each fee goes into the new builder's own list. Fees added to the copy therefore never show
      // up in this payment's processingFee.
      processingFee.forEach { builder.addProcessingFee(it) }
      cardDetails?.let { builder.cardDetails(it) }
      orderId?.let { builder.orderId(it) }
      referenceId?.let { builder.referenceId(it) }
      customerId?.let { builder.customerId(it) }
      note?.let { builder.note(it) }
      statementDescription?.let { builder.statementDescription(it) }
      receiptNumber?.let { builder.receiptNumber(it) }
      teamMemberId?.let { builder.teamMemberId(it) }
      remainingBalance?.let { builder.remainingBalance(it) }
      cashDetails?.let { builder.cashDetails(it) }
      externalDetails?.let { builder.externalDetails(it) }
      squareAccountDetails?.let { builder.squareAccountDetails(it) }
      digitalWalletDetails?.let { builder.digitalWalletDetails(it) }
      receiptUrl?.let { builder.receiptUrl(it) }

      return builder
    }

    // totalMoney is included for readability even though it is computed from the amount and tip,
    // not stored.
    override fun toString(): String {
      return "OnlinePayment(" +
          "id='$id', " +
          "createdAt=$createdAt, " +
          "updatedAt=$updatedAt, " +
          "amountMoney=$amountMoney, " +
          "tipMoney=$tipMoney, " +
          "totalMoney=$totalMoney, " +
          "appFeeMoney=$appFeeMoney, " +
          "processingFee=$processingFee, " +
          "status=$status, " +
          "sourceType=$sourceType, " +
          "cardDetails=$cardDetails, " +
          "locationId='$locationId', " +
          "orderId=$orderId, " +
          "referenceId=$referenceId, " +
          "customerId=$customerId, " +
          "note=$note, " +
          "statementDescription=$statementDescription, " +
          "capabilities=$capabilities, " +
          "receiptNumber=$receiptNumber, " +
          "teamMemberId=$teamMemberId, " +
          "remainingBalance=$remainingBalance, " +
          "cashDetails=$cashDetails, " +
          "externalPaymentDetails=$externalDetails, " +
          "squareAccountDetails=$squareAccountDetails, " +
          "digitalWalletDetails=$digitalWalletDetails, " +
          "receiptUrl=$receiptUrl)"
    }

    // Two payments are equal only when they are the same concrete class and every stored field
    // matches, including both timestamps. totalMoney is derived, so it is left out. Any new field
    // has to be added here and in hashCode together.
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (javaClass != other?.javaClass) return false

      other as OnlinePayment

      if (id != other.id) return false
      if (createdAt != other.createdAt) return false
      if (updatedAt != other.updatedAt) return false
      if (amountMoney != other.amountMoney) return false
      if (tipMoney != other.tipMoney) return false
      if (appFeeMoney != other.appFeeMoney) return false
      if (processingFee != other.processingFee) return false
      if (status != other.status) return false
      if (sourceType != other.sourceType) return false
      if (cardDetails != other.cardDetails) return false
      if (locationId != other.locationId) return false
      if (orderId != other.orderId) return false
      if (referenceId != other.referenceId) return false
      if (customerId != other.customerId) return false
      if (note != other.note) return false
      if (statementDescription != other.statementDescription) return false
      if (capabilities != other.capabilities) return false
      if (receiptNumber != other.receiptNumber) return false
      if (teamMemberId != other.teamMemberId) return false
      if (remainingBalance != other.remainingBalance) return false
      if (cashDetails != other.cashDetails) return false
      if (externalDetails != other.externalDetails) return false
      if (squareAccountDetails != other.squareAccountDetails) return false
      if (digitalWalletDetails != other.digitalWalletDetails) return false
      if (receiptUrl != other.receiptUrl) return false

      return true
    }

    // Uses the same fields as equals, so equal payments hash alike. Null fields add 0, and the
    // multiply by 31 may wrap around in Int, which is harmless for a hash.
    override fun hashCode(): Int {
      var result = id.hashCode()
      result = 31 * result + createdAt.hashCode()
      result = 31 * result + updatedAt.hashCode()
      result = 31 * result + amountMoney.hashCode()
      result = 31 * result + (tipMoney?.hashCode() ?: 0)
      result = 31 * result + (appFeeMoney?.hashCode() ?: 0)
      result = 31 * result + processingFee.hashCode()
      result = 31 * result + status.hashCode()
      result = 31 * result + sourceType.hashCode()
      result = 31 * result + (cardDetails?.hashCode() ?: 0)
      result = 31 * result + locationId.hashCode()
      result = 31 * result + (orderId?.hashCode() ?: 0)
      result = 31 * result + (referenceId?.hashCode() ?: 0)
      result = 31 * result + (customerId?.hashCode() ?: 0)
      result = 31 * result + (note?.hashCode() ?: 0)
      result = 31 * result + (statementDescription?.hashCode() ?: 0)
      result = 31 * result + capabilities.hashCode()
      result = 31 * result + (receiptNumber?.hashCode() ?: 0)
      result = 31 * result + (teamMemberId?.hashCode() ?: 0)
      result = 31 * result + (remainingBalance?.hashCode() ?: 0)
      result = 31 * result + (cashDetails?.hashCode() ?: 0)
      result = 31 * result + (externalDetails?.hashCode() ?: 0)
      result = 31 * result + (squareAccountDetails?.hashCode() ?: 0)
      result = 31 * result + (digitalWalletDetails?.hashCode() ?: 0)
      result = 31 * result + (receiptUrl?.hashCode() ?: 0)
      return result
    }

    // The five constructor parameters are the only values a payment must have. Every other field
    // starts out null, empty or at the current time.
    class Builder(
      id: String,
      amountMoney: Money,
      status: Status,
      locationId: String,
      sourceType: SourceType
    ) {
      internal var id: String = id
      internal var amountMoney: Money = amountMoney
      internal var status: Status = status
      internal var locationId: String = locationId
      internal var sourceType: SourceType = sourceType
      /**
       * Both timestamps default to when the builder was created, not when build() is called.
       */
      internal var createdAt: Date = Date()
      internal var updatedAt: Date = Date()
      internal var tipMoney: Money? = null
      internal var appFeeMoney: Money? = null
      internal var processingFees: MutableList<PaymentProcessingFee> = mutableListOf()
      internal var cardDetails: CardPaymentDetails.OnlineCardPaymentDetails? = null
      internal var orderId: String? = null
      internal var referenceId: String? = null
      internal var customerId: String? = null
      internal var note: String? = null
      internal var statementDescription: String? = null
      /**
       * With no capabilities set, canEditTipUp and canEditTipDown both return false.
       */
      internal var capabilities: Capabilities = Capabilities(setOf())
      internal var receiptNumber: String? = null
      internal var teamMemberId: String? = null
      internal var remainingBalance: Money? = null
      internal var cashDetails: CashPaymentDetails? = null
      internal var externalDetails: ExternalPaymentDetails? = null
      internal var squareAccountDetails: SquareAccountDetails? = null
      internal var digitalWalletDetails: DigitalWalletDetails? = null
      internal var receiptUrl: String? = null

      fun id(id: String) = apply { this.id = id }

      fun amount(amountMoney: Money) = apply { this.amountMoney = amountMoney }

      fun status(status: Status) = apply {
        this.status = status
      }

      /**
       * Setting card details also forces sourceType to CARD, whatever was passed to the
       * constructor or set before. In buildUpon this runs after the constructor, so a payment that
       * has card details comes back as CARD on rebuild.
       */
      fun cardDetails(cardDetails: OnlineCardPaymentDetails) = apply {
        this.cardDetails = cardDetails
        this.sourceType = SourceType.CARD
      }

      fun locationId(locationId: String) = apply {
        this.locationId = locationId
      }

      fun createdAt(createdAt: Date) = apply {
        this.createdAt = createdAt
      }

      fun updatedAt(updatedAt: Date) = apply {
        this.updatedAt = updatedAt
      }

      /**
       * Accepts null, so a tip can be cleared. By contrast, orderId, referenceId, customerId and
       * note only accept non-null values and cannot be reset to null once set.
       */
      fun tipMoney(tipMoney: Money?) = apply {
        this.tipMoney = tipMoney
      }

      fun appFeeMoney(appFeeMoney: Money?) = apply {
        this.appFeeMoney = appFeeMoney
      }

      /**
       * Appends to the list and never replaces it. Adding the same fee twice keeps both entries.
       */
      fun addProcessingFee(processingFee: PaymentProcessingFee) = apply {
        this.processingFees.add(processingFee)
      }

      fun orderId(orderId: String) = apply {
        this.orderId = orderId
      }

      fun referenceId(referenceId: String) = apply {
        this.referenceId = referenceId
      }

      fun customerId(customerId: String) = apply {
        this.customerId = customerId
      }

      fun note(note: String) = apply {
        this.note = note
      }

      fun statementDescription(statementDescription: String?) = apply {
        this.statementDescription = statementDescription
      }

      fun capabilities(capabilities: Capabilities) = apply {
        this.capabilities = capabilities
      }

      fun receiptNumber(receiptNumber: String?) = apply {
        this.receiptNumber = receiptNumber
      }

      fun teamMemberId(teamMemberId: String?) = apply {
        this.teamMemberId = teamMemberId
      }

      fun remainingBalance(remainingBalance: Money?) = apply {
        this.remainingBalance = remainingBalance
      }

      fun cashDetails(cashDetails: CashPaymentDetails) = apply {
        this.cashDetails = cashDetails
      }

      fun externalDetails(externalDetails: ExternalPaymentDetails) = apply {
        this.externalDetails = externalDetails
      }

      fun squareAccountDetails(squareAccountDetails: SquareAccountDetails) = apply {
        this.squareAccountDetails = squareAccountDetails
      }

      fun digitalWalletDetails(digitalWalletDetails: DigitalWalletDetails) = apply {
        this.digitalWalletDetails = digitalWalletDetails
      }

      fun receiptUrl(receiptUrl: String?) = apply {
        this.receiptUrl = receiptUrl
      }

      fun build() = OnlinePayment(this)
    }
  }

  /**
   * Because this is a data class, two Capabilities are equal when their sets hold the same
   * strings, whatever the order.
   */
  data class Capabilities(val allCapabilities: Set<String>) {
    companion object {
      const val EDIT_TIP_AMOUNT_UP = "EDIT_TIP_AMOUNT_UP"
      const val EDIT_TIP_AMOUNT_DOWN = "EDIT_TIP_AMOUNT_DOWN"
      const val EDIT_AMOUNT_UP = "EDIT_AMOUNT_UP"
      const val EDIT_AMOUNT_DOWN = "EDIT_AMOUNT_DOWN"
    }

    /**
     * This is a plain membership test on the exact string, so case and spelling have to match the
     * constant.
     */
    fun canEditTipUp(): Boolean {
      return EDIT_TIP_AMOUNT_UP in allCapabilities
    }

    fun canEditTipDown(): Boolean {
      return EDIT_TIP_AMOUNT_DOWN in allCapabilities
    }
  }

  class OfflinePayment private constructor(
    override val createdAt: Date,
    override val updatedAt: Date,
    override val amountMoney: Money,
    override val tipMoney: Money?,
    override val appFeeMoney: Money?,

    override val locationId: String,
    override val orderId: String?,
    override val referenceId: String?,

    override val sourceType: SourceType,
    override val cashDetails: CashPaymentDetails?,
    override val externalDetails: ExternalPaymentDetails?,

    /** The Payment's upload time. */
    val uploadedAt: Date?,

    /** The Payment's ID in the local system. */
    val localId: String,

    /** The Payment's ID in the remote system. */
    val id: String?,

    /** the Payment's offline status. */
    val status: OfflineStatus,

    override val cardDetails: OfflineCardPaymentDetails?
  ) : Payment() {
    private constructor(builder: Builder) : this(
        builder.createdAt,
        builder.updatedAt,
        builder.amountMoney,
        builder.tipMoney,
        builder.appFeeMoney,
        builder.locationId,
        builder.orderId,
        builder.referenceId,
        builder.sourceType,
        builder.cashDetails,
        builder.externalDetails,
        builder.uploadedAt,
        builder.localId,
        builder.id,
        builder.status,
        builder.cardDetails
    )

    /**
     * The builder's first argument is localId. The remote id is optional and is copied separately
     * below, only when present.
     */
    fun buildUpon(): Builder {
      // Offline payments carry no capabilities, so only the dates are copied along with the
      // required values.
      val builder = Builder(localId, amountMoney, status, locationId, sourceType)
          .createdAt(createdAt)
          .updatedAt(updatedAt)

      // As in the online builder, null fields are skipped because tipMoney, appFeeMoney and the
      // detail setters take non-null values only.
      tipMoney?.let { builder.tipMoney(it) }
      appFeeMoney?.let { builder.appFeeMoney(it) }
      uploadedAt?.let { builder.uploadedAt(it) }
      id?.let { builder.id(it) }
      cardDetails?.let { builder.cardDetails(it) }
      orderId?.let { builder.orderId(it) }
      referenceId?.let { builder.referenceId(it) }
      cashDetails?.let { builder.cashDetails(it) }
      externalDetails?.let { builder.externalDetails(it) }

      return builder
    }

    /**
     * Prints totalMoney, which is derived from amountMoney and tipMoney, next to the stored
     * fields.
     */
    override fun toString(): String {
      return "OfflinePayment(" +
          "createdAt=$createdAt, " +
          "updatedAt=$updatedAt, " +
          "amountMoney=$amountMoney, " +
          "tipMoney=$tipMoney, " +
          "totalMoney=$totalMoney, " +
          "appFeeMoney=$appFeeMoney, " +
          "locationId='$locationId', " +
          "orderId=$orderId, " +
          "referenceId=$referenceId, " +
          "sourceType=$sourceType, " +
          "cashDetails=$cashDetails, " +
          "externalDetails=$externalDetails, " +
          "uploadedAt=$uploadedAt, " +
          "localId='$localId', " +
          "id=$id, " +
          "status=$status, " +
          "cardDetails=$cardDetails" +
          ")"
    }

    /**
     * Compares every stored field, including localId and the optional remote id. Two otherwise
     * identical payments with different local IDs are therefore not equal.
     */
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (javaClass != other?.javaClass) return false

      other as OfflinePayment

      if (createdAt != other.createdAt) return false
      if (updatedAt != other.updatedAt) return false
      if (amountMoney != other.amountMoney) return false
      if (tipMoney != other.tipMoney) return false
      if (appFeeMoney != other.appFeeMoney) return false
      if (locationId != other.locationId) return false
      if (orderId != other.orderId) return false
      if (referenceId != other.referenceId) return false
      if (sourceType != other.sourceType) return false
      if (cashDetails != other.cashDetails) return false
      if (externalDetails != other.externalDetails) return false
      if (uploadedAt != other.uploadedAt) return false
      if (localId != other.localId) return false
      if (id != other.id) return false
      if (status != other.status) return false
      if (cardDetails != other.cardDetails) return false

      return true
    }

    /**
     * Hashes the same fields equals compares, with 0 standing in for each null.
     */
    override fun hashCode(): Int {
      var result = createdAt.hashCode()
      result = 31 * result + updatedAt.hashCode()
      result = 31 * result + amountMoney.hashCode()
      result = 31 * result + (tipMoney?.hashCode() ?: 0)
      result = 31 * result + (appFeeMoney?.hashCode() ?: 0)
      result = 31 * result + locationId.hashCode()
      result = 31 * result + (orderId?.hashCode() ?: 0)
      result = 31 * result + (referenceId?.hashCode() ?: 0)
      result = 31 * result + sourceType.hashCode()
      result = 31 * result + (cashDetails?.hashCode() ?: 0)
      result = 31 * result + (externalDetails?.hashCode() ?: 0)
      result = 31 * result + (uploadedAt?.hashCode() ?: 0)
      result = 31 * result + localId.hashCode()
      result = 31 * result + (id?.hashCode() ?: 0)
      result = 31 * result + status.hashCode()
      result = 31 * result + (cardDetails?.hashCode() ?: 0)
      return result
    }

    /**
     * Unlike the online builder, setting card details here leaves sourceType unchanged.
     */
    class Builder(
      localId: String,
      amountMoney: Money,
      status: OfflineStatus,
      locationId: String,
      sourceType: SourceType
    ) {
      /**
       * localId is required and stays non-null. The remote id starts out null.
       */
      internal var localId: String = localId
      internal var amountMoney: Money = amountMoney
      internal var status: OfflineStatus = status
      internal var locationId: String = locationId
      internal var sourceType: SourceType = sourceType
      internal var uploadedAt: Date? = null
      internal var id: String? = null
      internal var createdAt: Date = Date()
      internal var updatedAt: Date = Date()
      internal var tipMoney: Money? = null
      internal var appFeeMoney: Money? = null
      internal var cardDetails: OfflineCardPaymentDetails? = null
      internal var orderId: String? = null
      internal var referenceId: String? = null
      internal var customerId: String? = null
      internal var note: String? = null
      internal var statementDescription: String? = null
      internal var teamMemberId: String? = null
      internal var cashDetails: CashPaymentDetails? = null
      internal var externalDetails: ExternalPaymentDetails? = null
      internal var digitalWalletDetails: DigitalWalletDetails? = null

      fun uploadedAt(uploadedAt: Date?) = apply { this.uploadedAt = uploadedAt }

      fun localId(id: String) = apply { this.localId = id }

      /**
       * Accepts null, so the remote id can be cleared as well as set.
       */
      fun id(id: String?) = apply { this.id = id }

      fun amount(amountMoney: Money) = apply { this.amountMoney = amountMoney }

      fun status(status: OfflineStatus) = apply { this.status = status }

      fun cardDetails(cardDetails: OfflineCardPaymentDetails) = apply {
        this.cardDetails = cardDetails
      }

      fun locationId(locationId: String) = apply { this.locationId = locationId }

      fun createdAt(createdAt: Date) = apply { this.createdAt = createdAt }

      fun updatedAt(updatedAt: Date) = apply { this.updatedAt = updatedAt }

      fun tipMoney(tipMoney: Money) = apply {
        this.tipMoney = tipMoney
      }

      fun appFeeMoney(appFeeMoney: Money) = apply {
        this.appFeeMoney = appFeeMoney
      }

      fun orderId(orderId: String?) = apply { this.orderId = orderId }

      fun referenceId(referenceId: String?) = apply {
        this.referenceId = referenceId
      }

      fun cashDetails(cashDetails: CashPaymentDetails) = apply {
        this.cashDetails = cashDetails
      }

      fun externalDetails(externalDetails: ExternalPaymentDetails) = apply {
        this.externalDetails = externalDetails
      }

      fun digitalWalletDetails(digitalWalletDetails: DigitalWalletDetails) = apply {
        this.digitalWalletDetails = digitalWalletDetails
      }

      fun build() = OfflinePayment(this)
    }
  }

  /**
   * Applies to online payments only. Offline payments use OfflineStatus instead.
   */
  enum class Status {
    /** The payment was approved but has not yet been completed. */
    APPROVED,

    /** The payment was completed. */
    COMPLETED,

    /** The payment was canceled. */
    CANCELED,

    /** The payment failed. */
    FAILED,

    /** The payment status is unknown. */
    UNKNOWN
  }

  /**
   * Applies to offline payments only. An OfflinePayment always holds one of these values, never a
   * Status.
   */
  enum class OfflineStatus {
    /** The Payment is queued for upload. */
    QUEUED,

    /** The Payment has been uploaded. */
    UPLOADED,

    /** The Payment could not be uploaded. */
    FAILED_TO_UPLOAD,

    /** The Payment could not be processed. */
    FAILED_TO_PROCESS,

    /** The Payment was processed successfully. */
    PROCESSED
  }

  enum class SourceType {
    /** A Payment with [CardPaymentDetails]. */
    CARD,

    /** A Payment with [CashPaymentDetails]. */
    CASH,

    /** A Payment with [ExternalPaymentDetails]. */
    EXTERNAL,

    /** The payment was paid using a digital wallet. */
    WALLET,

    /** The payment was paid using a bank account. */
    BANK_ACCOUNT,

    /** The payment was paid using a card on file. */
    CARD_ON_FILE,

    /** Square account as the payment source. */
    SQUARE_ACCOUNT
  }
}

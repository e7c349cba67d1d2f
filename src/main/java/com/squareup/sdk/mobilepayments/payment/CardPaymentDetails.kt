/*
 * Models the details a card payment carries: a sealed base with an online and an offline variant,
 * the enums those variants use, and a surcharge value with a derived total. Every variant must
 * supply the card and entry method declared abstract at the bottom of the base class. Online
 * details can only be created by filling a Builder and calling build, and buildUpon turns an
 * instance back into a prefilled Builder for edited copies. Both variants write equals, hashCode
 * and toString by hand rather than being data classes.
 */
package com.squareup.sdk.mobilepayments.payment

/**
 * Details for a card payment.
 */
sealed class CardPaymentDetails {

  /**
   * Enum indicating the result of the verification requested for this payment.
   */
  enum class VerificationResult {
    /**
     * Verification was successful.
     */
    SUCCESS,

    /**
     * Verification failed.
     */
    FAILURE,

    /**
     * Verification result is unknown.
     */
    UNKNOWN
  }

  /**
   * Enum indicating the account type used for this payment.
   */
  enum class AccountType {
    /**
     * Payment was completed with a savings account.
     */
    SAVINGS,

    /**
    * Payment was completed with a checking account.
    */
    CHECKING,

    /**
     * Payment was completed with a credit account.
     */
    CREDIT
  }

  /**
   * Status of the charge request.
   */
  enum class Status {
    /**
     * Funds have been authorized, but not captured.
     */
    AUTHORIZED,

    /**
     * Funds have been captured. This is the final state of a successful charge.
     */
    CAPTURED,

    /**
     * Charge has been voided. Funds will not be transferred.
     */
    VOIDED,

    /**
     * Charge has failed for some reason.
     */
    FAILED
  }

  /**
   * Enum values for the different ways a credit card can be input on the SDK.
   */
  enum class EntryMethod {
    /**
     * Card payment entered through the manual card entry screen.
     */
    KEYED,

    /**
     * Card payment entered via a connected credit card reader.
     */
    SWIPED,

    /**
     * Card payment entered via an EMV reader.
     */
    EMV,

    /**
     * Card payment entered via a contactless reader.
     */
    CONTACTLESS,

    /**
     * Card payment entered via a token stored on the card on file.
     */
    ON_FILE
  }

  /**
   * Enum indicating the method of verification used for this payment.
   */
  enum class VerificationMethod {
    /**
     * PIN
     */
    PIN,

    /**
     *  SIGNATURE
     */
    SIGNATURE,

    /**
     * PIN and SIGNATURE
     */
    PIN_AND_SIGNATURE,

    /**
     * ON_DEVICE
     */
    ON_DEVICE,

    /**
     * NONE
     */
    NONE
  }

  /**
   * The details of an online card payment.
   */
  class OnlineCardPaymentDetails private constructor(
    val status: Status,
    override val entryMethod: EntryMethod,
    override val card: Card,
    val authorizationCode: String?,
    val applicationId: String?,
    val applicationName: String?,
    val applicationCounter: String?,
    val panSequenceNumber: Long?,
    val verificationMethod: VerificationMethod?,
    val verificationResults: VerificationResult?,
    val accountType: AccountType?,
    val remainingBalanceAmountMoney: Money?,
    val felicaSprwdId: String?,
    val appliedCardSurchargeDetails: CardSurchargeDetails?
  ) : CardPaymentDetails() {

    /**
     * Copies each builder field into the primary constructor in the same positional order. Since
     * both constructors are private, Builder.build is the only way to create an instance, so a
     * property added to the class must also be added here, to the Builder, buildUpon, equals,
     * hashCode and toString.
     */
    private constructor(builder: Builder) : this(
      builder.status,
      builder.entryMethod,
      builder.card,
      builder.authorizationCode,
      builder.applicationId,
      builder.applicationName,
      builder.applicationCounter,
      builder.panSequenceNumber,
      builder.verificationMethod,
      builder.verificationResults,
      builder.accountType,
      builder.remainingBalanceAmountMoney,
      builder.felicaSprwdId,
      builder.appliedCardSurchargeDetails
    )

    /**
     * Starts from the three required values and sets each optional field only when it is non-null.
     * Because every optional builder field already defaults to null, skipping nulls loses nothing,
     * so buildUpon().build() yields an object equal to this one.
     */
    fun buildUpon() = Builder(status, entryMethod, card)
      .also { builder -> authorizationCode?.let { builder.authorizationCode(it) } }
      .also { builder -> applicationId?.let { builder.applicationId(it) } }
      .also { builder -> applicationName?.let { builder.applicationName(it) } }
      .also { builder -> applicationCounter?.let { builder.applicationCounter(it) } }
      .also { builder -> panSequenceNumber?.let { builder.panSequenceNumber(it) } }
      .also { builder -> verificationMethod?.let { builder.verificationMethod(it) } }
      .also { builder -> verificationResults?.let { builder.verificationResults(it) } }
      .also { builder -> accountType?.let { builder.accountType(it) } }
      .also { builder -> remainingBalanceAmountMoney?.let { builder.remainingBalanceAmountMoney(it) } }
      .also { builder -> felicaSprwdId?.let { builder.felicaSprwdId(it) } }
      .also { builder -> appliedCardSurchargeDetails?.let { builder.appliedCardSurchargeDetails(it) }}

    /**
     * Mutable holder for the constructor values; status, entryMethod and card are required up
     * front, while the eleven optional values stay null unless a setter is called. The internal
     * fields are read by the private constructor, so callers outside the module see only the
     * chained setters.
     */
    class Builder(
      internal var status: Status,
      internal var entryMethod: EntryMethod,
      internal var card: Card
    ) {
      internal var authorizationCode: String? = null
      internal var applicationId: String? = null
      internal var applicationName: String? = null
      internal var applicationCounter: String? = null
      internal var panSequenceNumber: Long? = null
      internal var verificationMethod: VerificationMethod? = null
      internal var verificationResults: VerificationResult? = null
      internal var accountType: AccountType? = null
      internal var remainingBalanceAmountMoney: Money? = null
      internal var felicaSprwdId: String? = null
      internal var appliedCardSurchargeDetails: CardSurchargeDetails? = null

      /**
       * Each setter uses apply so it returns this same builder, letting calls be chained before
       * build; the builder is changed in place, not copied.
       */
      fun status(status: Status) = apply { this.status = status }

      fun card(card: Card) = apply { this.card = card }

      fun entryMethod(entryMethod: EntryMethod) = apply { this.entryMethod = entryMethod }

      /**
       * This setter and the four after it take non-null values, so once set through the builder
       * these fields can be replaced but not reset to null; the setters from verificationMethod on
       * accept null.
       */
      fun authorizationCode(authorizationCode: String) = apply {
        this.authorizationCode = authorizationCode
      }

      fun applicationId(
        applicationId: String
      ) =
        apply {
          this.applicationId = applicationId
        }

      fun applicationName(
        applicationName: String
      ) =
        apply {
          this.applicationName = applicationName
        }

      fun applicationCounter(applicationCounter: String) = apply {
        this.applicationCounter = applicationCounter
      }

      fun panSequenceNumber(panSequenceNumber: Long) = apply {
        this.panSequenceNumber = panSequenceNumber
      }
      /**
       * Accepts null, so passing null clears a value that buildUpon copied in.
       */
      fun verificationMethod(verificationMethod: VerificationMethod?) = apply {
        this.verificationMethod = verificationMethod
      }
      fun verificationResults(verificationResults: VerificationResult?) = apply {
        this.verificationResults = verificationResults
      }
      fun accountType(accountType: AccountType?) = apply {
        this.accountType = accountType
      }

      fun remainingBalanceAmountMoney(remainingBalanceAmountMoney: Money?) = apply {
        this.remainingBalanceAmountMoney = remainingBalanceAmountMoney
      }
      fun felicaSprwdId(felicaSprwdId: String?) = apply {
        this.felicaSprwdId = felicaSprwdId
      }
      fun appliedCardSurchargeDetails(appliedCardSurchargeDetails: CardSurchargeDetails?) = apply {
        this.appliedCardSurchargeDetails = appliedCardSurchargeDetails
      }
      /**
       * Reads the current field values into a new instance whose properties are read-only; the
       * builder can be changed and built again afterwards without affecting instances already
       * built.
       */
      fun build() = OnlineCardPaymentDetails(this)
    }

    /**
     * Two instances are equal only when all fourteen properties match, using each type's own
     * equals; a null property matches only another null.
     */
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      // Comparing runtime classes rejects null and any object of another type, including the
      // offline variant, before the cast below.
      if (javaClass != other?.javaClass) return false

      // The cast cannot fail here because the class check above already passed; it smart-casts
      // other so its properties can be read.
      other as OnlineCardPaymentDetails

      if (status != other.status) return false
      if (entryMethod != other.entryMethod) return false
      if (card != other.card) return false
      if (authorizationCode != other.authorizationCode) return false
      if (applicationId != other.applicationId) return false
      if (applicationName != other.applicationName) return false
      if (applicationCounter != other.applicationCounter) return false
      if (panSequenceNumber != other.panSequenceNumber) return false
      if (verificationMethod != other.verificationMethod) return false
      if (verificationResults != other.verificationResults) return false
      if (accountType != other.accountType) return false
      if (remainingBalanceAmountMoney != other.remainingBalanceAmountMoney) return false
      if (felicaSprwdId != other.felicaSprwdId) return false
      if (appliedCardSurchargeDetails != other.appliedCardSurchargeDetails) return false

      return true
    }

    /**
     * Folds the same fourteen properties that equals compares, so equal objects get equal hashes.
     * Each step multiplies the running value by 31 and adds the next hash, with null counting as
     * 0, and Int overflow simply wraps; for example, a running value of 5 and a next hash of 2
     * give 157.
     */
    override fun hashCode(): Int {
      var result = status.hashCode()
      result = 31 * result + entryMethod.hashCode()
      result = 31 * result + card.hashCode()
      result = 31 * result + (authorizationCode?.hashCode() ?: 0)
      result = 31 * result + (applicationId?.hashCode() ?: 0)
      result = 31 * result + (applicationName?.hashCode() ?: 0)
      result = 31 * result + (applicationCounter?.hashCode() ?: 0)
      result = 31 * result + (panSequenceNumber?.hashCode() ?: 0)
      result = 31 * result + (verificationMethod?.hashCode() ?: 0)
      result = 31 * result + (verificationResults?.hashCode() ?: 0)
      result = 31 * result + (accountType?.hashCode() ?: 0)
      result = 31 * result + (remainingBalanceAmountMoney?.hashCode() ?: 0)
      result = 31 * result + (felicaSprwdId?.hashCode() ?: 0)
      result = 31 * result + (appliedCardSurchargeDetails?.hashCode() ?: 0)
      return result
    }

    /**
     * Lists every property; for card and the money values, their own toString decides what
     * appears.
     */
    override fun toString() =
      "OnlineCardPaymentDetails(status=$status, entryMethod=$entryMethod, card=$card, " +
        "authorizationCode=$authorizationCode, applicationId=$applicationId, " +
        "applicationName=$applicationName, " +
        "applicationCounter=$applicationCounter, panSequenceNumber=$panSequenceNumber, " +
        "verificationMethod=$verificationMethod, verificationResults=$verificationResults, " +
        "accountType=$accountType," +
        "remainingBalanceAmountMoney=$remainingBalanceAmountMoney, felicaSprwdId=$felicaSprwdId," +
        "appliedCardSurchargeDetails=$appliedCardSurchargeDetails)"
  }

  /**
   * Offline variant built directly through its public constructor, carrying only the card, the
   * entry method and the two optional application strings.
   */
  class OfflineCardPaymentDetails(
    override val card: Card,
    override val entryMethod: EntryMethod,
    val applicationId: String?,
    val applicationName: String?
  ) : CardPaymentDetails() {

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      // Same runtime class check as the online variant, so online and offline details never
      // compare equal.
      if (javaClass != other?.javaClass) return false

      other as OfflineCardPaymentDetails

      if (card != other.card) return false
      if (entryMethod != other.entryMethod) return false
      // contentEquals compares the strings character by character and treats two nulls as equal,
      // giving the same outcome as != on these values.
      if (!applicationId.contentEquals(other.applicationId)) return false
      if (applicationName != other.applicationName) return false

      return true
    }

    /**
     * Hashes the same four properties that equals compares, in the same order, so equal objects
     * agree on their hash.
     */
    override fun hashCode(): Int {
      var result = card.hashCode()
      result = 31 * result + entryMethod.hashCode()
      result = 31 * result + (applicationId?.hashCode() ?: 0)
      result = 31 * result + (applicationName?.hashCode() ?: 0)
      return result
    }

    /**
     * Prints only card and entryMethod, although the two application strings still take part in
     * equals and hashCode.
     */
    override fun toString() = "OfflineCardPaymentDetails(card=$card, entryMethod=$entryMethod)"
  }

  /**
   * Surcharge applied to a card payment, with the optional tax on that surcharge.
   */
  data class CardSurchargeDetails(
    val cardSurchargeMoney: Money,
    val taxOnSurchargeMoney: Money?
  ) {
    /**
     * The surcharge plus its tax, in the surcharge's currency.
     */
    val totalSurchargeMoney: Money
      get() = Money(
        cardSurchargeMoney.amount + (taxOnSurchargeMoney?.amount ?: 0L),
        cardSurchargeMoney.currencyCode
      )
  }

  /**
   * Every variant overrides these two, so code holding the sealed base type can read the card and
   * entry method without checking which variant it has.
   */
  abstract val card: Card
  abstract val entryMethod: EntryMethod
}

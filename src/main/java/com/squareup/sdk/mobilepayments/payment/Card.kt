package com.squareup.sdk.mobilepayments.payment

import android.os.Parcelable
import java.util.Locale
import kotlinx.parcelize.Parcelize

/**
 * This is a plain class, not a data class, so equals and hashCode are written out below. Parceling
 * uses the primary constructor properties.
 */
@Parcelize
class Card private constructor(
  /** The Brand of the card. */
  val brand: Card.Brand,
  /** The co-branded card display name. */
  val cardCoBrand: Card.CoBrand,
  /** The last four digits of the card. */
  val lastFourDigits: String,
  /** The expiration month reported by the card. */
  val expirationMonth: Int,
  /** The expiration year reported by the card. */
  val expirationYear: Int,
  /** The name of the cardholder. */
  val cardholderName: String?,
  /**
   * An identifier that uniquely represents this card and the merchant
   * across multiple transactions.
   */
  val id: String?,
  /** The bank identification number (BIN) of the card. */
  val bin: String?
) : Parcelable {

  /**
   * Card is only created through Builder. Unset fields stay null, month and year stay 0, and
   * coBrand stays NONE.
   */
  private constructor(builder: Card.Builder) : this(
      builder.brand,
      builder.coBrand,
      builder.lastFourDigits,
      builder.expirationMonth,
      builder.expirationYear,
      builder.cardholderName,
      builder.id,
      builder.bin
  )

  enum class Brand {
    OTHER_BRAND,

    /** Visa */
    VISA,

    /** MasterCard */
    MASTERCARD,

    /** American Express */
    AMERICAN_EXPRESS,

    /** Discover */
    DISCOVER,

    /** Discover Diners */
    DISCOVER_DINERS,

    /** EBT */
    EBT,

    /** JCB */
    JCB,

    /** China UnionPay */
    CHINA_UNIONPAY,

    /** Square Gift Card */
    SQUARE_GIFT_CARD,

    /** Alipay */
    ALIPAY,

    /** CashApp */
    CASH_APP,

    /** EFTPOS */
    EFTPOS,

    /** FeliCa */
    FELICA,

    /** Interac */
    INTERAC,

    /** Square Capital Card */
    SQUARE_CAPITAL_CARD,

    /** Suica */
    SUICA,

    /** iD */
    ID,

    /** QuicPay */
    QUICPAY;

    // Example: DISCOVER_DINERS gives "Discover Diners", CASH_APP gives "Cash App" and ID gives
    // "Id". CHINA_UNIONPAY is the only special case.
    override fun toString(): String {
      return if (this == CHINA_UNIONPAY) {
        "UnionPay International"
      } else {
        // Locale.ROOT makes the output the same whatever the device locale is.
        name.lowercase(Locale.ROOT)
            .split('_')
            .joinToString(" ") { word ->
              word.replaceFirstChar { it.uppercase(Locale.ROOT) }
            }
      }
    }
  }

  enum class CoBrand {
    // Afterpay co-branded card.
    AFTERPAY,

    // Clearpay co-branded card.
    CLEARPAY,

    //No known co-branded card is detected.
    NONE,

    //Cannot resolve the co-branded card information.
    UNKNOWN;
  }

  /**
   * Requires an exact class match and equal values for all eight properties. hashCode must use the
   * same fields.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null || javaClass != other.javaClass) return false

    other as Card

    if (brand != other.brand) return false
    if (cardCoBrand != other.cardCoBrand) return false
    if (lastFourDigits != other.lastFourDigits) return false
    if (expirationMonth != other.expirationMonth) return false
    if (expirationYear != other.expirationYear) return false
    if (cardholderName != other.cardholderName) return false
    if (id != other.id) return false
    if (bin != other.bin) return false

    return true
  }

  /**
   * Combines the same eight fields in constructor order, with 31 as the multiplier. A null field
   * counts as 0.
   */
  override fun hashCode(): Int {
    var result = brand.hashCode()
    result = 31 * result + cardCoBrand.hashCode()
    result = 31 * result + lastFourDigits.hashCode()
    result = 31 * result + expirationMonth
    result = 31 * result + expirationYear
    result = 31 * result + (cardholderName?.hashCode() ?: 0)
    result = 31 * result + (id?.hashCode() ?: 0)
    result = 31 * result + (bin?.hashCode() ?: 0)
    return result
  }

  /**
   * Returns a fixed string, so card digits, BIN and cardholder name never appear in string output.
   */
  override fun toString(): String {
    return "Card"
  }

  class Builder(
    /** The Brand of the card. */
    internal var brand: Card.Brand,
    /** The last four digits of the card. */
    internal var lastFourDigits: String
  ) {
    /** The name of the cardholder. */
    internal var cardholderName: String? = null

    /**
     * An identifier that uniquely represents this card and the merchant
     * across multiple transactions.
     */
    internal var id: String? = null

    /** The expiration month reported by the card. */
    internal var expirationMonth: Int = 0

    /** The expiration year reported by the card. */
    internal var expirationYear: Int = 0

    /** The co-branded card tag. */
    internal var coBrand: CoBrand = CoBrand.NONE

    /** The bank identification number (BIN) of the card. */
    internal var bin: String? = null

    /** Sets the [Brand] of the [Card]. */
    fun brand(brand: Brand) = apply {
      this.brand = brand
    }

    /** Sets [coBrand] of the [Card]. */
    fun coBrand(coBrand: CoBrand) = apply {
      this.coBrand = coBrand
    }

    /** Sets [lastFourDigits] of the [Card]. */
    fun last4Digits(last4Digits: String) = apply {
      this.lastFourDigits = last4Digits
    }

    /** Sets [cardholderName] of the [Card]. */
    fun cardholderName(name: String) = apply {
      this.cardholderName = name
    }

    /** Sets [id] of the [Card]. */
    fun id(id: String) = apply {
      this.id = id
    }

    /** Sets [expirationMonth] of the [Card]. */
    fun expirationMonth(month: Int) = apply {
      this.expirationMonth = month
    }

    /** Sets [expirationYear] of the [Card]. */
    fun expirationYear(year: Int) = apply {
      this.expirationYear = year
    }

    /** Sets [bin] of the [Card]. */
    fun bin(bin: String) = apply {
      this.bin = bin
    }

    /** Creates a [Card] instance from the builder. */
    fun build() = Card(this)
  }

  /**
   * A nullable field is copied only when it is non-null. The fresh Builder leaves the others null,
   * so building without changes gives an equal card.
   */
  fun buildUpon(): Builder {
    val builder = Builder(brand, lastFourDigits)
    with(builder) {
      this@Card.cardholderName?.let { cardholderName(it) }
      this@Card.id?.let { id(it) }
      this@Card.bin?.let { bin(it) }
      expirationMonth(this@Card.expirationMonth)
      expirationYear(this@Card.expirationYear)
      coBrand(cardCoBrand)
    }
    return builder
  }
}

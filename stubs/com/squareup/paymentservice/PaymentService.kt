// Stand-in for the maker's payment servers, which are not rebuilt: an in-process service that knows
// the sandbox accounts in sandbox-accounts.json (beside this file) and authorizes and charges for them.
package com.squareup.paymentservice

import com.squareup.cardreaders.ReaderCard
import java.util.UUID
import org.json.JSONObject

class PaymentService {
  class Location(
    val id: String,
    val name: String,
    val currency: String,
    val cardProcessingActivated: Boolean,
    val offlineProcessingAllowed: Boolean,
    val offlineTransactionAmountLimit: Long?,
    val offlineTotalStoredAmountLimit: Long?
  )

  class Account(
    val merchantId: String,
    val businessName: String,
    val locations: List<Location>
  )

  sealed class Authorization {
    class Granted(val account: Account, val location: Location) : Authorization()
    class Refused(val message: String) : Authorization()
  }

  sealed class Charge {
    class Approved(val paymentId: String, val brandName: String, val lastFourDigits: String) : Charge()
    class Declined(val message: String) : Charge()
  }

  /** Whether the service answers; while it doesn't, every call throws. */
  @Volatile var reachable = true

  private val accounts = mutableMapOf<String, Account>()

  init {
    val json = JSONObject(
      checkNotNull(javaClass.getResourceAsStream("sandbox-accounts.json")) { "No sandbox accounts" }
        .bufferedReader().use { it.readText() }
    )
    val accountList = json.getJSONArray("accounts")
    for (i in 0 until accountList.length()) {
      val account = accountList.getJSONObject(i)
      val locationList = account.getJSONArray("locations")
      val locations = (0 until locationList.length()).map { j ->
        val location = locationList.getJSONObject(j)
        Location(
          location.getString("id"),
          location.getString("name"),
          location.getString("currency"),
          location.getBoolean("cardProcessingActivated"),
          location.getBoolean("offlineProcessingAllowed"),
          location.optLongOrNull("offlineTransactionAmountLimit"),
          location.optLongOrNull("offlineTotalStoredAmountLimit")
        )
      }
      accounts[account.getString("accessToken")] =
        Account(account.getString("merchantId"), account.getString("businessName"), locations)
    }
  }

  fun authorize(accessToken: String, locationId: String): Authorization {
    checkReachable()
    val account = accounts[accessToken] ?: return Authorization.Refused("Unknown access token.")
    val location = account.locations.firstOrNull { it.id == locationId }
      ?: return Authorization.Refused("Location $locationId is not a location of this account.")
    return Authorization.Granted(account, location)
  }

  /** Charges a card that a reader read; its issuer approves or declines. */
  fun chargeReaderCard(accessToken: String, locationId: String, card: ReaderCard): Charge {
    checkCharge(accessToken, locationId)?.let { return it }
    if (!card.issuerApproves) return Charge.Declined("Card declined by the issuer.")
    return Charge.Approved(newPaymentId(), card.brandName, card.lastFourDigits)
  }

  /** Charges a card whose number and expiry were typed in. */
  fun chargeKeyedCard(
    accessToken: String,
    locationId: String,
    number: String
  ): Charge {
    checkCharge(accessToken, locationId)?.let { return it }
    return Charge.Approved(newPaymentId(), brandOf(number), number.takeLast(4))
  }

  /** Records a payment taken in cash; null if the token doesn't hold the location. */
  fun recordCash(accessToken: String, locationId: String): String? {
    checkReachable()
    accounts[accessToken]?.locations?.firstOrNull { it.id == locationId } ?: return null
    return newPaymentId()
  }

  private fun checkCharge(accessToken: String, locationId: String): Charge.Declined? {
    checkReachable()
    val location = accounts[accessToken]?.locations?.firstOrNull { it.id == locationId }
      ?: return Charge.Declined("Not authorized for location $locationId.")
    return if (location.cardProcessingActivated) null else Charge.Declined("Card processing is not activated.")
  }

  private fun checkReachable() {
    if (!reachable) throw java.io.IOException("The payment service does not answer.")
  }

  private fun newPaymentId() = UUID.randomUUID().toString().replace("-", "").take(22).uppercase()

  private fun JSONObject.optLongOrNull(name: String): Long? = if (has(name)) getLong(name) else null

  companion object {
    /** The card brand that a card number's leading digits name. */
    fun brandOf(number: String): String = when {
      number.startsWith("4") -> "VISA"
      number.take(2).toInt() in 51..55 || number.take(4).toInt() in 2221..2720 -> "MASTERCARD"
      number.startsWith("34") || number.startsWith("37") -> "AMERICAN_EXPRESS"
      number.startsWith("36") || number.take(3).toInt() in 300..305 -> "DISCOVER_DINERS"
      number.startsWith("6011") || number.startsWith("65") -> "DISCOVER"
      number.startsWith("35") -> "JCB"
      number.startsWith("62") -> "CHINA_UNIONPAY"
      else -> "OTHER_BRAND"
    }
  }
}

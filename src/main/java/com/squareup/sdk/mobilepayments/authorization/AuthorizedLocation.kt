/*
 * Carries the immutable details of an authorized location, with hand-written equals, hashCode and
 * toString that all leave out merchantId.
 */
package com.squareup.sdk.mobilepayments.authorization

import com.squareup.sdk.mobilepayments.payment.CurrencyCode

class AuthorizedLocation(
  val merchantId: String,
  val locationId: String,
  val currencyCode: CurrencyCode,
  val name: String,
  val businessName: String,
  val cardProcessingActivated: Boolean
) {

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as AuthorizedLocation

    // merchantId is not compared, so two instances differing only in merchantId are equal;
    // hashCode omits it too, which keeps the two consistent.
    if (locationId != other.locationId) return false
    if (currencyCode != other.currencyCode) return false
    if (name != other.name) return false
    if (businessName != other.businessName) return false
    if (cardProcessingActivated != other.cardProcessingActivated) return false

    return true
  }

  override fun hashCode(): Int {
    // Folds each field in with the usual multiply-by-31 step, so the order of the fields affects
    // the result.
    var result = locationId.hashCode()
    result = 31 * result + currencyCode.hashCode()
    result = 31 * result + name.hashCode()
    result = 31 * result + businessName.hashCode()
    result = 31 * result + cardProcessingActivated.hashCode()
    return result
  }

  override fun toString(): String {
    // String fields are wrapped in single quotes, and merchantId does not appear.
    return "AuthorizedLocation(" +
      "locationId='$locationId', " +
      "currencyCode=$currencyCode, " +
        "name='$name', " +
        "businessName='$businessName', " +
        "cardProcessingActivated=$cardProcessingActivated)"
  }
}

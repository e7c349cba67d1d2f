package com.squareup.sdk.mobilepayments.mockreader.card

import com.squareup.cardreaders.ReaderCard
import com.squareup.sdk.mobilepayments.payment.Card

/**
 * A card the mock readers read: its brand, and whether its issuer approves or declines.
 */
class MockCard(val behavior: MockCardBehavior, val brand: Card.Brand) : ReaderCard {
  override val brandName: String get() = brand.name
  override val lastFourDigits: String get() = "1111"
  override val issuerApproves: Boolean get() = behavior == MockCardBehavior.Success
}

sealed class MockCardBehavior {
  object Success : MockCardBehavior()

  sealed class Failure : MockCardBehavior() {
    object CardDeclined : Failure()
  }
}

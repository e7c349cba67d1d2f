package com.squareup.sdk.mobilepayments.payment

import androidx.annotation.StringRes

/**
 * Each subclass passes its own Type, so type always matches the subclass. label is a string
 * resource ID.
 */
sealed class AdditionalPaymentMethod(
  @get:StringRes val label: Int,
  val type: Type
) {

  /**  Supported [AdditionalPaymentMethod]s. */
  enum class Type {
    /** Used to describe [KeyedMethod]. */
    KEYED,

    /** Used to describe [CashMethod]. */
    CASH
  }

  /**
   * A payment method with manual card data entry.
   *
   * @property trigger A function that triggers flow with manual card data entry.
   */
  class KeyedMethod(label: Int, val trigger: () -> Unit) : AdditionalPaymentMethod(
      label,
      Type.KEYED
    )

  /**
   * A payment method for payments with cash.
   *
   * @property trigger A function that triggers the cash payment flow.
   */
  class CashMethod(label: Int, val trigger: () -> Unit) : AdditionalPaymentMethod(
      label,
      Type.CASH
    )

  /**
   * Holds types, not instances, in the order KEYED then CASH.
   */
  companion object {
    /** A list of all methods. */
    val allPaymentMethods = listOf(Type.KEYED, Type.CASH)
  }
}

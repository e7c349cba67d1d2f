/*
 * Describes every row of the mock reader menu as a sealed hierarchy, so a when over it can be
 * exhaustive. Headers title sections, and Item rows are actions grouped by reader, with
 * PaymentDetailsMenuItem on its own. PreviewSelectedItem rows show a current choice,
 * SelectableItem rows carry a selected flag and an id, and Divider separates sections. ExampleHost
 * finds a row by comparing its shown text with the label's string.
 */
package com.squareup.sdk.mobilepayments.mockreader.ui.internal

import androidx.annotation.StringRes
import com.squareup.sdk.mobilepayments.mockreader.ui.R

/**
 * The rows of the mock reader menu, each with the label it shows.
 */
internal sealed class FloatingMenuItem(@StringRes val label: Int) {
  sealed class Header(label: Int) : FloatingMenuItem(label) {
    object MagstripeHeader : Header(R.string.mpsdk_magstripe_reader)
    object ContactlessHeader : Header(R.string.mpsdk_contactless_reader)
    object PaymentDetailsHeader : Header(R.string.mpsdk_payment_details)
    object CardBrandHeader : Header(R.string.mpsdk_card_brand)
    object PaymentBehaviorHeader : Header(R.string.mpsdk_payment_behavior)
  }

  sealed class Item(label: Int) : FloatingMenuItem(label) {
    sealed class MagstripeItem(label: Int) : Item(label) {
      object Connect : MagstripeItem(R.string.mpsdk_connect_magstripe)
      /**
       * Shares its label with ContactlessItem.Remove, so a lookup by text cannot tell the two
       * Remove rows apart; only their types differ.
       */
      object Remove : MagstripeItem(R.string.mpsdk_remove_reader)
      object Swipe : MagstripeItem(R.string.mpsdk_swipe_card)
    }

    sealed class ContactlessItem(label: Int) : Item(label) {
      object Connect : ContactlessItem(R.string.mpsdk_connect_contactless)
      object Remove : ContactlessItem(R.string.mpsdk_remove_reader)
      object InsertCard : ContactlessItem(R.string.mpsdk_insert_card)
      object RemoveCard : ContactlessItem(R.string.mpsdk_remove_card)
      object TapCard : ContactlessItem(R.string.mpsdk_tap_card)
      object Pair : ContactlessItem(R.string.mpsdk_pair_reader)
      object StopPairing : ContactlessItem(R.string.mpsdk_stop_pairing)
    }

    /**
     * Uses the same string as PaymentDetailsHeader, just as CardBrand and PaymentBehavior reuse
     * their headers' strings.
     */
    object PaymentDetailsMenuItem : Item(R.string.mpsdk_payment_details)
  }

  sealed class PreviewSelectedItem(label: Int) : FloatingMenuItem(label) {
    object CardBrand : PreviewSelectedItem(R.string.mpsdk_card_brand)
    object PaymentBehavior : PreviewSelectedItem(R.string.mpsdk_payment_behavior)
  }

  /**
   * A data class, so two rows with the same label, selection and id compare equal; selectableLabel
   * becomes the row's label.
   */
  data class SelectableItem(
    @StringRes val selectableLabel: Int,
    val isSelected: Boolean,
    val id: Int
  ) : FloatingMenuItem(selectableLabel)

  /**
   * Its label is 0, which names no string resource, so it cannot be looked up as text.
   */
  object Divider : FloatingMenuItem(0)
}

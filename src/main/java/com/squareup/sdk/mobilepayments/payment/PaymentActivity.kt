/*
 * Builds the payment screen in code for the payment in progress and passes the buyer's choices
 * back to the payment handle. On create it takes the current handle from the payment manager and
 * finishes at once if there is none or it has ended. Otherwise it registers itself as the handle's
 * screen, so the handle can show messages, open the keyed or cash form and finish the screen. Each
 * entry form is rebuilt in one shared container, and its submit button checks the input here
 * before it calls the handle. Back and the cancel button both go through the handle's cancel.
 */
package com.squareup.sdk.mobilepayments.payment

import android.app.Activity
import android.os.Bundle
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.squareup.sdk.mobilepayments.MobilePaymentsSdk
import com.squareup.sdk.mobilepayments.R
import java.math.BigDecimal
import java.util.Calendar

/**
 * The payment screen: the total due, the prompt for a card, a button for each additional payment
 * method and one to cancel. Keyed card and cash entry are checked here before they are charged.
 */
internal class PaymentActivity : Activity() {
  private var handle: RealPaymentManager.RealPaymentHandle? = null
  private lateinit var message: TextView
  private lateinit var entry: LinearLayout

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val payment = MobilePaymentsSdk.paymentManager().getCurrentPaymentHandle()
        as? RealPaymentManager.RealPaymentHandle
    // finish() returns Unit, so `return finish()` closes the screen and leaves onCreate when no
    // payment is in progress or it has already ended.
    if (payment == null || payment.ended) return finish()
    handle = payment
    // Registering lets the handle show decline messages, open entry forms and finish this screen
    // when the payment ends; onDestroy undoes it.
    payment.screen = this
    setTitle(R.string.mpsdk_payment_title)
    val padding = resources.getDimensionPixelSize(R.dimen.mpsdk_screen_padding)
    val content = LinearLayout(this).apply {
      orientation = LinearLayout.VERTICAL
      setPadding(padding, padding, padding, padding)
    }
    content.addView(TextView(this).apply {
      text = getString(R.string.mpsdk_payment_total, payment.totalMoneyWithProposedCardSurcharge.toString())
      textSize = 24f
    })
    content.addView(TextView(this).apply { setText(R.string.mpsdk_payment_prompt) })
    // Starts with the handle's last message, so a screen created after a decline still shows that
    // decline.
    message = TextView(this).apply { id = R.id.mpsdk_payment_message; text = payment.message }
    content.addView(message)
    // Null entries are skipped; each trigger calls back into the handle, which opens the matching
    // form on this screen.
    payment.additionalPaymentMethods.filterNotNull().forEach { method ->
      content.addView(button(method.label) {
        when (method) {
          is AdditionalPaymentMethod.KeyedMethod -> method.trigger()
          is AdditionalPaymentMethod.CashMethod -> method.trigger()
        }
      })
    }
    // Shared container that showKeyedEntry and showCashEntry clear and refill; it sits above the
    // cancel button.
    entry = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
    content.addView(entry)
    content.addView(button(R.string.mpsdk_cancel) { payment.cancel() })
    setContentView(content)
  }

  /** Back cancels the payment, as the cancel button does. */
  @Suppress("OVERRIDE_DEPRECATION")
  override fun onBackPressed() {
    // Only NOT_CANCELABLE keeps the screen open, so Back is ignored while a charge is processing;
    // after a cancel, with no payment in progress or with no handle, the screen finishes.
    if (handle?.cancel() != PaymentHandle.CancelResult.NOT_CANCELABLE) finish()
  }

  override fun onDestroy() {
    // The identity check keeps a screen that is being destroyed from clearing a newer screen
    // already registered with the same handle.
    handle?.let { if (it.screen === this) it.screen = null }
    super.onDestroy()
  }

  fun showMessage(text: String) {
    message.text = text
  }

  fun showKeyedEntry() {
    // Clearing first means switching between keyed and cash, or tapping the same method twice,
    // leaves only one form.
    entry.removeAllViews()
    val number = field(R.id.mpsdk_card_number, R.string.mpsdk_card_number)
    val month = field(R.id.mpsdk_expiration_month, R.string.mpsdk_expiration_month)
    val year = field(R.id.mpsdk_expiration_year, R.string.mpsdk_expiration_year)
    entry.addView(button(R.string.mpsdk_charge_card, R.id.mpsdk_submit) {
      // Spaces are stripped, so a number typed in blocks separated by spaces passes; any other
      // non-digit fails isCardNumber.
      val digits = number.text.toString().filter { it != ' ' }
      // An empty or unparseable month or year becomes 0, and isFutureExpiry rejects it: month 0 is
      // out of range and year 0 lies in the past.
      val expirationMonth = month.text.toString().toIntOrNull() ?: 0
      val expirationYear = year.text.toString().toIntOrNull() ?: 0
      when {
        !isCardNumber(digits) -> showMessage(getString(R.string.mpsdk_invalid_card_number))
        !isFutureExpiry(expirationMonth, expirationYear) -> showMessage(getString(R.string.mpsdk_invalid_expiration))
        else -> handle?.chargeKeyedCard(digits, expirationMonth, expirationYear)
      }
    })
  }

  fun showCashEntry() {
    entry.removeAllViews()
    val amount = field(R.id.mpsdk_cash_amount, R.string.mpsdk_cash_amount)
    amount.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
    entry.addView(button(R.string.mpsdk_record_cash, R.id.mpsdk_submit) {
      // With no handle the click does nothing.
      val total = handle?.totalMoneyWithProposedCardSurcharge ?: return@button
      // Minor units: JPY has none and every other currency is given two, so "12.5" in USD becomes
      // 1250 and "1250" in JPY stays 1250.
      val decimals = if (total.currencyCode == CurrencyCode.JPY) 0 else 2
      val supplied = amount.text.toString().toBigDecimalOrNull()?.movePointRight(decimals)
      // Null covers empty or non-numeric input; the comparison is in minor units, so 12.49 against
      // a total of 1250 gives 1249 < 1250 and shows the too-little message.
      if (supplied == null || supplied < BigDecimal.valueOf(total.amount)) {
        showMessage(getString(R.string.mpsdk_cash_too_little))
      } else {
        // toLong drops any fraction left after the shift, e.g. 12.505 becomes 1250.5 and then
        // 1250.
        handle?.payWithCash(Money(supplied.toLong(), total.currencyCode))
      }
    })
  }

  private fun field(id: Int, hint: Int) = EditText(this).also {
    it.id = id
    it.setHint(hint)
    // Every field except cash accepts digits only; showCashEntry sets the decimal input type
    // itself after this returns.
    if (id != R.id.mpsdk_cash_amount) it.inputType = InputType.TYPE_CLASS_NUMBER
    entry.addView(it)
  }

  private fun button(label: Int, id: Int = 0, onClick: () -> Unit) = Button(this).apply {
    // 0 means no id, so plain buttons keep the default View id.
    if (id != 0) this.id = id
    setText(label)
    setOnClickListener { onClick() }
  }

  private fun isCardNumber(digits: String): Boolean {
    // Only 12 to 19 characters, all digits, go on to the checksum.
    if (digits.length !in 12..19 || !digits.all { it.isDigit() }) return false
    // Luhn check: every second digit from the right is doubled.
    val sum = digits.reversed().mapIndexed { i, c ->
      val d = c - '0'
      // Example: a digit 8 at an odd index from the right doubles to 16, and 16 - 9 = 7, the same
      // as adding its digits 1 + 6.
      if (i % 2 == 1) (d * 2).let { if (it > 9) it - 9 else it } else d
    }.sum()
    return sum % 10 == 0
  }

  private fun isFutureExpiry(month: Int, year: Int): Boolean {
    if (month !in 1..12) return false
    val now = Calendar.getInstance()
    // Counts months from year zero; Calendar.MONTH is zero-based, hence the + 1.
    val thisMonth = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1
    // An expiry in the current month still passes. The year is compared as a full year number, so
    // a two-digit year always counts as past.
    return year * 12 + month >= thisMonth
  }
}

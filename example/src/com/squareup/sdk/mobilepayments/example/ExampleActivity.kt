/*
 * Builds a scrolling text log, then asks the SDK to authorize. Only on success does it show the
 * mock reader UI, register a reader-change callback and start the payment activity for the amount
 * taken from the intent. Every call's outcome goes through print, which writes it both to standard
 * output and to the on-screen log. The log view is therefore created before the authorize call,
 * since callbacks may append to it.
 */
package com.squareup.sdk.mobilepayments.example

import android.app.Activity
import android.os.Bundle
import android.widget.ScrollView
import android.widget.TextView
import com.squareup.sdk.mobilepayments.MobilePaymentsSdk
import com.squareup.sdk.mobilepayments.core.Result
import com.squareup.sdk.mobilepayments.mockreader.ui.MockReaderUI
import com.squareup.sdk.mobilepayments.payment.CurrencyCode
import com.squareup.sdk.mobilepayments.payment.Money
import com.squareup.sdk.mobilepayments.payment.PaymentParameters
import com.squareup.sdk.mobilepayments.payment.ProcessingMode
import com.squareup.sdk.mobilepayments.payment.PromptParameters
import java.util.UUID

/**
 * Authorizes with a sandbox account, shows the mock reader, and takes a payment of the amount it
 * is given (in cents), printing what each call returns.
 */
class ExampleActivity : Activity() {
  private lateinit var log: TextView

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    log = TextView(this)
    setContentView(ScrollView(this).apply { addView(log) })
    // Falls back to 100 cents when the intent carries no amount; ExampleHost passes its own
    // amount, 1250 unless the system property sets another.
    val amount = intent.getLongExtra(EXTRA_AMOUNT_CENTS, 1_00)
    val readerManager = MobilePaymentsSdk.readerManager()
    MobilePaymentsSdk.authorizationManager().authorize(ACCESS_TOKEN, LOCATION_ID) { result ->
      print("authorize", result.text())
      // A failure ends the callback here, so the mock reader and the payment are started only
      // after a successful authorization.
      if (result !is Result.Success) return@authorize
      MockReaderUI.show()
      print("MockReaderUI.show", "shown")
      readerManager.setReaderChangedCallback { event ->
        print("reader ${event.change}", event.reader.name)
        print("readers", readerManager.readers)
      }
      // The last argument is a new random UUID string on every run, so no two runs share it.
      val parameters = PaymentParameters.Builder(
          Money(amount, CurrencyCode.USD), ProcessingMode.ONLINE_ONLY, false, UUID.randomUUID().toString())
          .build()
      val handle = MobilePaymentsSdk.paymentManager().startPaymentActivity(parameters, PromptParameters()) {
        print("payment", it.text())
      }
      // The handle is returned at once, so this line can print before the payment callback above
      // has reported anything.
      print("startPaymentActivity", "total due ${handle.totalMoneyWithProposedCardSurcharge}")
    }
  }

  private fun print(call: String, value: Any?) {
    val line = "$call -> $value"
    println(line)
    log.append(line + "\n")
  }

  /**
   * The when has no else branch, which compiles only because Success and Failure are the only
   * cases of Result.
   */
  private fun Result<*, *>.text() = when (this) {
    is Result.Success -> "Success($value)"
    is Result.Failure -> "Failure($errorCode: $errorMessage)"
  }

  companion object {
    const val EXTRA_AMOUNT_CENTS = "amount_cents"
    const val ACCESS_TOKEN = "sandbox-token-cafe"
    const val LOCATION_ID = "LCAFEMAIN"
  }
}

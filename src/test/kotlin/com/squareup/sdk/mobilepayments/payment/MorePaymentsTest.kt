/*
 * Covers payments other than a plain swipe: prompt method lists, keyed card entry, cash with
 * change, offline queueing within location limits, and idempotency keys per attempt. Each test
 * starts and authorizes the SDK and connects the magstripe reader. The keyed and cash methods are
 * found on the payment handle and triggered, then driven through the payment screen's fields and
 * submit button. Only one payment can run at a time, so tests cancel or finish a payment before
 * starting the next.
 */
package com.squareup.sdk.mobilepayments.payment

import android.widget.EditText
import android.widget.TextView
import com.squareup.sdk.mobilepayments.Captured
import com.squareup.sdk.mobilepayments.MobilePaymentsSdk
import com.squareup.sdk.mobilepayments.R
import com.squareup.sdk.mobilepayments.authorize
import com.squareup.sdk.mobilepayments.core.Result
import com.squareup.sdk.mobilepayments.idle
import com.squareup.sdk.mobilepayments.mockreader.managers.MockReaderManager
import com.squareup.sdk.mobilepayments.mockreader.readers.MockReader
import com.squareup.sdk.mobilepayments.startSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MorePaymentsTest {
  private val payments get() = MobilePaymentsSdk.paymentManager()

  @Before fun setUp() {
    startSdk()
    authorize()
    MockReaderManager.getMagstripeReaderManager().connect(MockReader.MagstripeReader)
  }

  @Test fun promptOffersTheMethodsItNames() {
    val (handle, _) = startPayment(parameters(1_00).build(),
        PromptParameters(PromptMode.CUSTOM, listOf(AdditionalPaymentMethod.Type.CASH)))
    // A CUSTOM prompt offers only the methods it names, so asking for KEYED returns null.
    assertEquals(listOf(AdditionalPaymentMethod.Type.CASH), handle.additionalPaymentMethods.map { it!!.type })
    assertEquals(null, handle.findMethod(AdditionalPaymentMethod.Type.KEYED))
    // The payment is cancelled because a second payment would be refused while this one runs.
    handle.cancel()
    val (defaults, _) = startPayment(parameters(1_01).build(),
        PromptParameters(PromptMode.DEFAULT, emptyList()))
    // DEFAULT ignores the given list and offers allPaymentMethods.
    assertEquals(AdditionalPaymentMethod.allPaymentMethods, defaults.additionalPaymentMethods.map { it!!.type })
  }

  @Test fun keyedCardIsCheckedOnScreenThenCharged() {
    val (handle, result) = startPayment(parameters(12_00).build())
    val screen = openPaymentScreen()
    (handle.findMethod(AdditionalPaymentMethod.Type.KEYED) as AdditionalPaymentMethod.KeyedMethod).trigger()
    // After each submit the looper is drained so the screen's check, or the charge, has finished
    // before the assertions run.
    fun submit(number: String, month: String, year: String) {
      screen.findViewById<EditText>(R.id.mpsdk_card_number)!!.setText(number)
      screen.findViewById<EditText>(R.id.mpsdk_expiration_month)!!.setText(month)
      screen.findViewById<EditText>(R.id.mpsdk_expiration_year)!!.setText(year)
      screen.findViewById<TextView>(R.id.mpsdk_submit)!!.performClick()
      idle()
    }
    val message = screen.findViewById<TextView>(R.id.mpsdk_payment_message)!!
    // This number is rejected with the invalid card number message.
    submit("4111 1111 1111 1112", "12", "2099")
    assertEquals(screen.getString(R.string.mpsdk_invalid_card_number), message.text.toString())
    // The number has no spaces but is accepted, since the message is about the expiration; month 1
    // of 2020 is rejected as an expired date.
    submit("5105105105105100", "1", "2020")
    assertEquals(screen.getString(R.string.mpsdk_invalid_expiration), message.text.toString())
    // A rejected entry gives no result, so the payment keeps waiting.
    assertTrue(result.values.isEmpty())

    // The spaced form of the same number is accepted, giving a Mastercard ending 5100 that expires
    // in 2099.
    submit("5105 1051 0510 5100", "12", "2099")
    val details = result.value.payment.cardDetails!!
    assertEquals(CardPaymentDetails.EntryMethod.KEYED, details.entryMethod)
    assertEquals(Card.Brand.MASTERCARD, details.card.brand)
    assertEquals("5100", details.card.lastFourDigits)
    assertEquals(2099, details.card.expirationYear)
  }

  @Test fun cashNeedsTheTotalAndGivesChange() {
    val (handle, result) = startPayment(parameters(15_00).tipMoney(dollars(1_00)).build())
    val screen = openPaymentScreen()
    (handle.findMethod(AdditionalPaymentMethod.Type.CASH) as AdditionalPaymentMethod.CashMethod).trigger()
    val amount = screen.findViewById<EditText>(R.id.mpsdk_cash_amount)!!
    // The total is 15_00 plus the 1_00 tip, 16_00, so 15.99 is too little and the payment goes on
    // waiting.
    amount.setText("15.99")
    screen.findViewById<TextView>(R.id.mpsdk_submit)!!.performClick()
    idle()
    assertEquals(screen.getString(R.string.mpsdk_cash_too_little),
        screen.findViewById<TextView>(R.id.mpsdk_payment_message)!!.text.toString())

    amount.setText("20")
    screen.findViewById<TextView>(R.id.mpsdk_submit)!!.performClick()
    idle()
    val payment = result.value.payment as Payment.OnlinePayment
    assertEquals(Payment.SourceType.CASH, payment.sourceType)
    // Tendering 20 against the 16_00 total records 20_00 received and 4_00 change.
    assertEquals(CashPaymentDetails(dollars(20_00), dollars(4_00)), payment.cashDetails)
  }

  @Test fun offlinePaymentsAreQueuedWithinTheLocationLimits() {
    // 400_00 fits within the location's offline limits, so it is queued rather than sent.
    val (_, first) = startPayment(parameters(400_00, ProcessingMode.OFFLINE_ONLY).build())
    swipe()
    val queued = first.value.payment as Payment.OfflinePayment
    assertEquals(Payment.OfflineStatus.QUEUED, queued.status)
    assertEquals(CardPaymentDetails.EntryMethod.SWIPED, queued.cardDetails!!.entryMethod)

    // 600_00 is over the single-transaction offline limit and is refused before any card is read.
    val (_, overTransaction) = startPayment(parameters(600_00, ProcessingMode.OFFLINE_ONLY).build())
    idle()
    assertEquals(PaymentErrorCode.USAGE_ERROR, overTransaction.value.error)

    startPayment(parameters(400_01, ProcessingMode.OFFLINE_ONLY).build())
    swipe()
    // After 400_00 and 400_01 are queued, another 300_00 would go over the stored-amount limit and
    // is refused with a message about stored payments.
    val (_, overStored) = startPayment(parameters(300_00, ProcessingMode.OFFLINE_ONLY).build())
    idle()
    assertTrue((overStored.value as Result.Failure).errorMessage.contains("stored"))

    val queue = payments.getOfflinePaymentQueue()
    // The stored total is the sum of the two queued payments: 400_00 plus 400_01 is 800_01.
    // getPayments returns them in the order they were queued.
    assertEquals(dollars(800_01), (queue.getTotalStoredPaymentAmount() as Result.Success).value)
    val stored = Captured<Result<List<Payment.OfflinePayment>, PaymentErrorCode>>()
    queue.getPayments(stored)
    idle()
    assertEquals(listOf(400_00L, 400_01L), (stored.value as Result.Success).value.map { it.amountMoney.amount })

    // AUTO_DETECT processes online while the service answers.
    startPayment(parameters(10_00, ProcessingMode.AUTO_DETECT).build()).second.also {
      swipe()
      assertTrue(it.value.payment is Payment.OnlinePayment)
    }

    // Authorizing again at another location changes the offline rules: offline payments are not
    // allowed there at all.
    authorize(location = "LCAFEKIOSK")
    val (_, notAllowed) = startPayment(parameters(1_00, ProcessingMode.OFFLINE_ONLY).build())
    idle()
    assertTrue((notAllowed.value as Result.Failure).errorMessage.contains("not allowed"))
  }

  @Test fun idempotencyKeysAreKeptPerAttempt() {
    // Each payment is cancelled at once so the next one can start; its key for the attempt id is
    // kept after the cancel.
    startPayment(parameters(1_00, attemptId = "a").build()).first.cancel()
    startPayment(parameters(2_00, attemptId = "b").build()).first.cancel()
    val keyA = (payments.getIdempotencyKey("a") as Result.Success).value
    assertNotEquals(keyA, (payments.getIdempotencyKey("b") as Result.Success).value)
    startPayment(parameters(3_00, attemptId = "a").build()).first.cancel()
    // Starting again with attempt id a reuses the same key, while an id that never started a
    // payment returns USAGE_ERROR.
    assertEquals(keyA, (payments.getIdempotencyKey("a") as Result.Success).value)
    assertEquals(PaymentErrorCode.USAGE_ERROR, (payments.getIdempotencyKey("never") as Result.Failure).errorCode)

    val all = Captured<Result<List<PaymentManager.IdempotencyKeyData>, PaymentErrorCode>?>()
    payments.getAllIdempotencyKeys(all)
    idle()
    // Three payments were started but only two attempt ids were used, so there are just two
    // entries, listed in first-use order.
    assertEquals(listOf("a", "b"), (all.value as Result.Success).value.map { it.paymentAttemptId })
  }
}

/*
 * Runs card payments from start to result against the mock readers, checking totals, entry
 * methods, payment fields, declines, cancellation, delayed completion and refusals. Each test
 * starts the SDK, authorizes and connects the magstripe reader, then uses startPayment to get a
 * handle and a Captured result before sending a card in. swipeBusWaits logs every in-payment
 * callback from the magstripe manager, so the tests can check when the swipe bus accepts cards.
 */
package com.squareup.sdk.mobilepayments.payment

import android.view.ViewGroup
import android.widget.TextView
import com.squareup.sdk.mobilepayments.Captured
import com.squareup.sdk.mobilepayments.MobilePaymentsSdk
import com.squareup.sdk.mobilepayments.R
import com.squareup.sdk.mobilepayments.authorize
import com.squareup.sdk.mobilepayments.idle
import com.squareup.sdk.mobilepayments.mockreader.card.MockCard
import com.squareup.sdk.mobilepayments.mockreader.card.MockCardBehavior
import com.squareup.sdk.mobilepayments.mockreader.managers.MockReaderManager
import com.squareup.sdk.mobilepayments.mockreader.readers.MockReader
import com.squareup.sdk.mobilepayments.startSdk
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class CardPaymentTest {
  private val payments get() = MobilePaymentsSdk.paymentManager()
  private val contactless get() = MockReaderManager.getContactlessAndChipReaderManager()
  /**
   * Records each in-payment flag in order: true while a payment waits for a card, false otherwise.
   */
  private val swipeBusWaits = mutableListOf<Boolean>()

  @Before fun setUp() {
    startSdk()
    authorize()
    MockReaderManager.getMagstripeReaderManager().connect(MockReader.MagstripeReader)
    MockReaderManager.getMagstripeReaderManager().addInPaymentCallback { swipeBusWaits += it }
  }

  @Test fun swipedPaymentIsApprovedFromTheParameters() {
    val parameters = parameters(15_00).tipMoney(dollars(2_00)).appFeeMoney(dollars(50))
        .orderId("order").referenceId("ref").customerId("cust").teamMemberId("team").note("note")
        .statementDescription("statement").build()
    val (handle, result) = startPayment(parameters)
    assertSame(handle, payments.getCurrentPaymentHandle())
    // The total adds the tip but not the app fee: 15_00 plus 2_00 gives 17_00, shown on screen as
    // $17.00.
    assertEquals(dollars(17_00), handle.totalMoneyWithProposedCardSurcharge)
    val screen = openPaymentScreen()
    val content = screen.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
    assertEquals("Total due: $17.00", (content.getChildAt(0) as TextView).text.toString())
    // The log starts with false and gets true once the payment waits for a card; after the payment
    // ends a further false is added.
    assertEquals(listOf(false, true), swipeBusWaits)

    swipe(Card.Brand.MASTERCARD)
    val payment = result.value.payment as Payment.OnlinePayment
    assertEquals(Payment.Status.COMPLETED, payment.status)
    assertEquals(Payment.SourceType.CARD, payment.sourceType)
    assertEquals(CardPaymentDetails.EntryMethod.SWIPED, payment.cardDetails!!.entryMethod)
    assertEquals(CardPaymentDetails.Status.CAPTURED, payment.cardDetails!!.status)
    assertEquals(Card.Brand.MASTERCARD, payment.cardDetails!!.card.brand)
    assertEquals(dollars(15_00), payment.amountMoney)
    assertEquals(dollars(17_00), payment.totalMoney)
    assertEquals(dollars(50), payment.appFeeMoney)
    // Every value from the builder is copied into the payment, and the location defaults to
    // LOCATION from authorization.
    assertEquals(listOf("order", "ref", "cust", "team", "note", "statement", "LCAFEMAIN"),
        listOf(payment.orderId, payment.referenceId, payment.customerId, payment.teamMemberId,
            payment.note, payment.statementDescription, payment.locationId))
    // After the result, the current handle is cleared and the payment screen finishes itself.
    assertNull(payments.getCurrentPaymentHandle())
    assertTrue(screen.isFinishing)
    assertEquals(listOf(false, true, false), swipeBusWaits)
  }

  @Test fun insertedAndTappedCardsAreApproved() {
    contactless.connect(MockReader.ContactlessAndChipReader)
    val (_, inserted) = startPayment(parameters(5_00).build())
    contactless.insert(MockReader.ContactlessAndChipReader, MockCard(MockCardBehavior.Success, Card.Brand.JCB))
    idle()
    assertEquals(CardPaymentDetails.EntryMethod.EMV, inserted.value.payment.cardDetails!!.entryMethod)
    contactless.removeInsertedCard(MockReader.ContactlessAndChipReader)

    val (_, tapped) = startPayment(parameters(6_00).locationId("LCAFEKIOSK").build())
    contactless.tap(MockReader.ContactlessAndChipReader, MockCard(MockCardBehavior.Success, Card.Brand.VISA))
    idle()
    assertEquals(CardPaymentDetails.EntryMethod.CONTACTLESS, tapped.value.payment.cardDetails!!.entryMethod)
    // A location set on the parameters overrides the authorized LOCATION for that payment.
    assertEquals("LCAFEKIOSK", tapped.value.payment.locationId)
  }

  @Test fun declinedCardLeavesThePaymentWaiting() {
    val (handle, result) = startPayment(parameters(3_00).build())
    val screen = openPaymentScreen()
    swipe(behavior = MockCardBehavior.Failure.CardDeclined)
    // A declined card gives no result: the screen shows the decline and the same handle stays
    // current, so another card can still be tried.
    assertTrue(result.values.isEmpty())
    assertTrue(screen.findViewById<TextView>(R.id.mpsdk_payment_message)!!.text.contains("declined"))
    assertSame(handle, payments.getCurrentPaymentHandle())

    swipe()
    assertEquals(Payment.Status.COMPLETED, (result.value.payment as Payment.OnlinePayment).status)
  }

  @Test fun cancelWhileWaitingButNotWhileProcessing() {
    val (handle, result) = startPayment(parameters(4_00).build())
    val screen = openPaymentScreen()
    // Back on the payment screen cancels a waiting payment with CANCELED. After that, the handle's
    // cancel finds no payment in progress.
    @Suppress("DEPRECATION") screen.onBackPressed()
    idle()
    assertEquals(PaymentErrorCode.CANCELED, result.value.error)
    assertTrue(screen.isFinishing)
    assertEquals(PaymentHandle.CancelResult.NO_PAYMENT_IN_PROGRESS, handle.cancel())

    val (second, secondResult) = startPayment(parameters(4_01).build())
    // The swipe is sent without draining the looper, so the payment is still being processed when
    // cancel is called; cancel then returns NOT_CANCELABLE and the payment goes on to succeed.
    MockReaderManager.getMagstripeReaderManager()
        .swipe(MockReader.MagstripeReader, MockCard(MockCardBehavior.Success, Card.Brand.VISA))
    assertEquals(PaymentHandle.CancelResult.NOT_CANCELABLE, second.cancel())
    idle()
    assertTrue(secondResult.value is com.squareup.sdk.mobilepayments.core.Result.Success)
  }

  @Test fun approvedPaymentIsCompletedLaterOrByItsDelayAction() {
    // With autocomplete off, a swiped card leaves the payment APPROVED with its card AUTHORIZED
    // until completePayment captures it.
    val (_, result) = startPayment(parameters(8_00).autocomplete(false).build())
    swipe()
    val approved = result.value.payment as Payment.OnlinePayment
    assertEquals(Payment.Status.APPROVED, approved.status)
    assertEquals(CardPaymentDetails.Status.AUTHORIZED, approved.cardDetails!!.status)

    val completed = Captured<PaymentResult>()
    payments.completePayment(approved.id, completed)
    val payment = completed.value.payment as Payment.OnlinePayment
    assertEquals(Payment.Status.COMPLETED, payment.status)
    assertEquals(CardPaymentDetails.Status.CAPTURED, payment.cardDetails!!.status)
    val again = Captured<PaymentResult>()
    // A payment can be completed only once; a second attempt returns USAGE_ERROR.
    payments.completePayment(approved.id, again)
    assertEquals(PaymentErrorCode.USAGE_ERROR, again.value.error)

    val (_, delayed) = startPayment(parameters(9_00).autocomplete(false)
        .delayDuration(60_000).delayAction(DelayAction.CANCEL).build())
    swipe()
    // Idling the main looper for one minute covers the 60_000 ms delay, so the CANCEL delay action
    // runs and later completion is refused.
    ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES)
    val late = Captured<PaymentResult>()
    payments.completePayment((delayed.value.payment as Payment.OnlinePayment).id, late)
    assertEquals(PaymentErrorCode.USAGE_ERROR, late.value.error)
  }

  @Test fun paymentIsRefusedUnauthorizedOrWhileAnotherRuns() {
    startPayment(parameters(1_00).build())
    // The second start is refused with USAGE_ERROR because the first payment is still running; its
    // handle has nothing to cancel.
    val (handle, second) = startPayment(parameters(2_00).build())
    idle()
    assertEquals(PaymentErrorCode.USAGE_ERROR, second.value.error)
    assertEquals(PaymentHandle.CancelResult.NO_PAYMENT_IN_PROGRESS, handle.cancel())

    // The first payment is cancelled before deauthorizing, so the next refusal comes from missing
    // authorization and not from a running payment.
    payments.getCurrentPaymentHandle()!!.cancel()
    MobilePaymentsSdk.authorizationManager().deauthorize()
    val (_, unauthorized) = startPayment(parameters(3_00).build())
    idle()
    assertEquals(PaymentErrorCode.NOT_AUTHORIZED, unauthorized.value.error)
    // The refused payment never started waiting, so the last in-payment value logged is false.
    assertFalse(swipeBusWaits.last())
  }
}

/*
 * Helpers for Robolectric tests of the payment flow. They build dollar payment parameters, start a
 * payment through the SDK's payment manager with a capture that receives its result, open the
 * PaymentActivity from the intent the SDK started, and feed a mock magstripe swipe.
 * openPaymentScreen reads the intent of an activity the application has already started, so it
 * only finds one after startPayment.
 */
package com.squareup.sdk.mobilepayments.payment

import com.squareup.sdk.mobilepayments.Captured
import com.squareup.sdk.mobilepayments.MobilePaymentsSdk
import com.squareup.sdk.mobilepayments.core.Result
import com.squareup.sdk.mobilepayments.idle
import com.squareup.sdk.mobilepayments.mockreader.card.MockCard
import com.squareup.sdk.mobilepayments.mockreader.card.MockCardBehavior
import com.squareup.sdk.mobilepayments.mockreader.managers.MockReaderManager
import com.squareup.sdk.mobilepayments.mockreader.readers.MockReader
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment

typealias PaymentResult = Result<Payment, PaymentErrorCode>

/**
 * The amount is in cents: dollars(1_50) is $1.50.
 */
fun dollars(cents: Long) = Money(cents, CurrencyCode.USD)

fun parameters(
  cents: Long,
  mode: ProcessingMode = ProcessingMode.ONLINE_ONLY,
  attemptId: String = "attempt-$cents"
) = PaymentParameters.Builder(dollars(cents), mode, false, attemptId)

/** Starts a payment; the result lands in the returned capture. */
fun startPayment(
  parameters: PaymentParameters,
  prompt: PromptParameters = PromptParameters()
): Pair<PaymentHandle, Captured<PaymentResult>> {
  val result = Captured<PaymentResult>()
  return MobilePaymentsSdk.paymentManager().startPaymentActivity(parameters, prompt, result) to result
}

/** Opens the payment screen that the SDK asked for. */
internal fun openPaymentScreen(): PaymentActivity {
  // nextStartedActivity takes the oldest started intent off Robolectric's queue, so each call
  // consumes one start request.
  val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
  // setup() drives the activity through create, start and resume before it is returned.
  return Robolectric.buildActivity(PaymentActivity::class.java, intent).setup().get()
}

fun swipe(brand: Card.Brand = Card.Brand.VISA, behavior: MockCardBehavior = MockCardBehavior.Success) {
  MockReaderManager.getMagstripeReaderManager().swipe(MockReader.MagstripeReader, MockCard(behavior, brand))
  idle()
}

/**
 * The cast throws ClassCastException when the result is a Failure, so a test that expects success
 * fails at this point.
 */
val PaymentResult.payment get() = (this as Result.Success).value
val PaymentResult.error get() = (this as Result.Failure).errorCode

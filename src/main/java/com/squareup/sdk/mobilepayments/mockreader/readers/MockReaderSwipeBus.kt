/*
 * Created by Metro once per app scope. The SDK sets inPayment through setPaymentWaiting. swipe
 * forwards a card to swipes only while that flag is true and drops it otherwise; nothing is
 * buffered, so a swipe before a payment waits is lost. isInPayment exposes the same flag and
 * replays its latest value to each new subscriber.
 */
package com.squareup.sdk.mobilepayments.mockreader.readers

import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import com.squareup.cardreaders.ReaderCard
import com.squareup.sdk.mobilepayments.mockreader.card.MockCard
import com.squareup.wavpool.swipe.SwipeBus
import dev.zacsweers.metro.AppScope
import dev.zacsweers.metro.Inject
import dev.zacsweers.metro.SingleIn
import io.reactivex.Observable

/**
 * Carries the mock magstripe reader's swipes to the SDK, while the SDK says a payment waits for a
 * card.
 */
@Inject
@SingleIn(AppScope::class)
class MockReaderSwipeBus : SwipeBus {
  /**
   * Starts false, so swipes are dropped until the SDK first reports a waiting payment.
   */
  private val inPayment = BehaviorRelay.createDefault(false)
  private val swiped = PublishRelay.create<ReaderCard>()

  override val swipes: Observable<ReaderCard> = swiped

  override fun setPaymentWaiting(waiting: Boolean) = inPayment.accept(waiting)

  fun swipe(reader: MockReader.MagstripeReader, card: MockCard) {
    if (inPayment.value == true) swiped.accept(card)
  }

  fun isInPayment(): Observable<Boolean> = inPayment
}

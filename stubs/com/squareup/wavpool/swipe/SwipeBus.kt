// Stand-in for the maker's swipe library, which is not served: what the SDK needs of a swipe bus.
package com.squareup.wavpool.swipe

import com.squareup.cardreaders.ReaderCard
import io.reactivex.Observable

/** Carries swipes from magstripe readers to the SDK. */
interface SwipeBus {
  /** Cards swiped while a payment waits for a card. */
  val swipes: Observable<ReaderCard>

  /** The SDK tells the bus whether a payment waits for a card. */
  fun setPaymentWaiting(waiting: Boolean)
}

/** Stand-in for the magstripe hardware outside the sandbox: no reader, so no swipe ever comes. */
class DeviceSwipeBus : SwipeBus {
  override val swipes: Observable<ReaderCard> = Observable.never()

  override fun setPaymentWaiting(waiting: Boolean) {}
}

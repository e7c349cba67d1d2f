package com.squareup.sdk.mobilepayments.environment

import com.squareup.cardreaders.Cardreaders
import com.squareup.wavpool.swipe.SwipeBus

/**
 * Hands the SDK the mock reader's card readers and swipe bus in the sandbox environment.
 */
interface MockReaderProvider {
  fun provideCardreaders(): Cardreaders
  fun provideSwipeBus(): SwipeBus
}

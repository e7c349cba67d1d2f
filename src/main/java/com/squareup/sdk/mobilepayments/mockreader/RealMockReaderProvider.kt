package com.squareup.sdk.mobilepayments.mockreader

import android.app.Application
import com.squareup.cardreaders.Cardreaders
import com.squareup.sdk.mobilepayments.environment.MockReaderProvider
import com.squareup.sdk.mobilepayments.mockreader.factories.MockReaderSdkFactory
import com.squareup.sdk.mobilepayments.mockreader.impl.wiring.BuildConfig
import com.squareup.wavpool.swipe.SwipeBus
import dev.zacsweers.metro.createGraphFactory

/**
 * This class is used to get the necessary dependencies needed to run the Mock Reader functionality
 */
internal class RealMockReaderProvider(
    application: Application,
    mobilePaymentsSdkVersion: String
) : MockReaderProvider {

  /**
   * Both fields are set once in init, so the provide methods return the same objects on every
   * call.
   */
  private val mockCardreaders: Cardreaders
  private val mockSwipeBus: SwipeBus

  init { // Throws Exception if MockReader UI and Mobile Payments SDK don't have the same version
    // The mock-reader UI version must match the SDK version exactly.
    val mockReaderVersion = BuildConfig.MOCKREADER_VERSION
    // The match is an exact string comparison, so "2.6" would fail against "2.6.0"; error throws
    // IllegalStateException before any graph is built.
    if (mockReaderVersion != mobilePaymentsSdkVersion) {
      error(
          "Mobile Payments SDK version doesn't match MockReader UI version. " +
              "Mobile Payments SDK: $mobilePaymentsSdkVersion, MockReader UI: $mockReaderVersion"
      )
    }
    // Both fields and the SDK initialization below come from this one graph instance.
    val mockReaderGraph: MockReaderGraph =
      createGraphFactory<MockReaderGraph.Factory>().create(application)
    mockCardreaders = mockReaderGraph.cardreaders()
    mockSwipeBus = mockReaderGraph.swipeBus()

    // Initialize Mock Readers SDK
    MockReaderSdkFactory.initialize(mockReaderGraph)
  }

  /**
   * Returns the necessary [Cardreaders] dependency used to find readers
   */
  override fun provideCardreaders(): Cardreaders = mockCardreaders

  /**
   * Returns the dependency used to swipe a Mock reader
   */
  override fun provideSwipeBus(): SwipeBus = mockSwipeBus
}

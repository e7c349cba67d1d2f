/*
 * Builds one instance of each SDK manager and wires them together. The payment service backs
 * authorization, and the authorization manager is passed on to the reader, payment and settings
 * managers. In sandbox, a mock reader provider supplies the Cardreaders and SwipeBus, and the
 * reader manager gets a hook that makes mock readers discoverable before each pairing scan;
 * outside sandbox the device classes are used and the hook does nothing. The returned
 * ManagerFactory hands out these same instances on every call, and in sandbox it is also given to
 * MockReaderUI.
 */
package com.squareup.sdk.mobilepayments

import android.app.Application
import com.squareup.cardreaders.DeviceCardreaders
import com.squareup.paymentservice.PaymentService
import com.squareup.sdk.mobilepayments.authorization.RealAuthorizationManager
import com.squareup.sdk.mobilepayments.cardreader.RealReaderManager
import com.squareup.sdk.mobilepayments.internal.BootstrapFactory
import com.squareup.sdk.mobilepayments.internal.ManagerFactory
import com.squareup.sdk.mobilepayments.internal.MobilePaymentsSdkFactory
import com.squareup.sdk.mobilepayments.mockreader.RealMockReaderProvider
import com.squareup.sdk.mobilepayments.mockreader.managers.MockReaderManager
import com.squareup.sdk.mobilepayments.mockreader.readers.ContactlessState
import com.squareup.sdk.mobilepayments.mockreader.ui.MockReaderUI
import com.squareup.sdk.mobilepayments.payment.RealPaymentManager
import com.squareup.sdk.mobilepayments.settings.RealSettingsManager
import com.squareup.wavpool.swipe.DeviceSwipeBus

/**
 * Loaded by name by MobilePaymentsSdkFactory: creates the SDK's managers over the payment service
 * and the card readers, which in sandbox are the mock reader's.
 */
internal class MobilePaymentsSdkBootstrapFactory : BootstrapFactory {
  override fun create(applicationId: String, application: Application): ManagerFactory {
    val sandbox = MobilePaymentsSdkFactory.isSandboxEnvironment
    // Null outside sandbox, so the elvis fallbacks below choose DeviceCardreaders and
    // DeviceSwipeBus.
    val mockReader = if (sandbox) RealMockReaderProvider(application, SDK_VERSION) else null
    val service = PaymentService()
    val authorizationManager = RealAuthorizationManager(service)
    // Reader and payment managers share the authorization manager, so pairing and payments see the
    // same authorization state that authorize sets.
    val readerManager = RealReaderManager(
        mockReader?.provideCardreaders() ?: DeviceCardreaders(),
        mockReader?.provideSwipeBus() ?: DeviceSwipeBus(),
        authorizationManager,
        beforeDiscovery = if (sandbox) ::makeMockReaderDiscoverable else ({}))
    val paymentManager = RealPaymentManager(application, service, authorizationManager, readerManager)
    val settingsManager = RealSettingsManager(application, sandbox, authorizationManager)
    val factory = object : ManagerFactory {
      override fun authorizationManager() = authorizationManager
      override fun readerManager() = readerManager
      override fun paymentManager() = paymentManager
      override fun settingsManager() = settingsManager
    }
    // Runs only after all four managers exist, so the UI can reach any of them through the
    // factory.
    if (sandbox) MockReaderUI.initialize(application, factory)
    return factory
  }

  /**
   * Marks every mock contactless-and-chip reader that is not CONNECTED, including one in
   * READY_TO_PAIR, as discoverable, so the scan started by a pairing can find it.
   * RealReaderManager's Pairing.start calls this just before discovery.
   */
  private fun makeMockReaderDiscoverable() {
    val manager = MockReaderManager.getContactlessAndChipReaderManager()
    manager.getContactlessAndChipReaders().filter { it.state != ContactlessState.CONNECTED }
        .forEach { manager.setDiscoverableReader(it) }
  }

  companion object {
    const val SDK_VERSION = "2.6.0"
  }
}

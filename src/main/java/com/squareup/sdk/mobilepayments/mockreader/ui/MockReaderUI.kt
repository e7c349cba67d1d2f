/*
 * Keeps one RealMockReaderUI, built once by initialize from the factory's reader and authorization
 * managers. show needs that instance and an authorized SDK before it delegates, and hide delegates
 * only when the instance exists.
 */
package com.squareup.sdk.mobilepayments.mockreader.ui

import android.app.Application
import com.squareup.sdk.mobilepayments.internal.ManagerFactory
import com.squareup.sdk.mobilepayments.mockreader.ui.internal.RealMockReaderUI
import kotlin.jvm.JvmStatic

object MockReaderUI {

  /**
   * Stays null until initialize runs, so show throws and hide does nothing before then.
   */
  private var mockReaderUI: RealMockReaderUI? = null

  internal fun initialize(
    application: Application,
    managerFactory: ManagerFactory
  ) {
    // A second call throws IllegalStateException instead of replacing the existing instance.
    check(mockReaderUI == null) { "Attempted to initialize MockReader UI twice! Check if MobilePaymentsSdk.initialize() is being called twice." }
    mockReaderUI =
      RealMockReaderUI(
        application,
        managerFactory.readerManager(),
        managerFactory.authorizationManager()
      )
  }

  @JvmStatic
  fun show() {
    checkNotNull(mockReaderUI) { "Can't use MockReader UI outside of Sandbox environment. Make sure MobilePaymentsSdk.initialize() was called with a sandbox application id." }
    check(mockReaderUI!!.authorizationManager.getAuthorizationState().isAuthorized) { "Can't use MockReader UI when Mobile Payments SDK is not authorized. Make sure MobilePaymentsSdk.authorizationManager().authorize(token, locationId) was called." }
    mockReaderUI!!.show()
  }

  @JvmStatic
  fun hide() {
    // The safe call makes hide a no-op before initialization, unlike show.
    mockReaderUI?.hide()
  }
}

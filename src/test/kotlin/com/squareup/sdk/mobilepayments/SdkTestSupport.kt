/*
 * Resets the SDK's process-wide state, starts it on the Robolectric application, and offers
 * helpers to authorize, drain the main looper and capture callback values. Tests call startSdk
 * before authorize, because authorization runs through the newly initialized MobilePaymentsSdk.
 */
package com.squareup.sdk.mobilepayments

import android.app.Application
import com.squareup.sdk.mobilepayments.authorization.AuthorizationState
import com.squareup.sdk.mobilepayments.core.Result
import com.squareup.sdk.mobilepayments.internal.MobilePaymentsSdkFactory
import com.squareup.sdk.mobilepayments.mockreader.readers.ContactlessState
import com.squareup.sdk.mobilepayments.mockreader.readers.MagstripeState
import com.squareup.sdk.mobilepayments.mockreader.readers.MockReader
import com.squareup.sdk.mobilepayments.mockreader.ui.MockReaderUI
import com.squareup.sdk.mobilepayments.settings.SettingsActivity
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

const val SANDBOX_APP_ID = "sandbox-sq0idb-test"
const val TOKEN = "sandbox-token-cafe"
const val LOCATION = "LCAFEMAIN"

/** The SDK's singletons outlive a Robolectric test: each test starts them anew. */
fun startSdk(applicationId: String = SANDBOX_APP_ID): Application {
  listOf(MobilePaymentsSdkFactory::class.java to "sdkFactory", MockReaderUI::class.java to "mockReaderUI")
      .forEach { (type, name) -> type.getDeclaredField(name).apply { isAccessible = true }.set(null, null) }
  SettingsActivity.onClosed = null
  // The mock readers are singletons with their own state, so they are disconnected and any
  // inserted card is ejected before each test.
  MockReader.MagstripeReader.setState(MagstripeState.DISCONNECTED)
  MockReader.ContactlessAndChipReader.setState(ContactlessState.DISCONNECTED)
  MockReader.ContactlessAndChipReader.setCardInserted(false)
  val application = RuntimeEnvironment.getApplication()
  MobilePaymentsSdk.initialize(applicationId, application)
  return application
}

fun idle() = ShadowLooper.idleMainLooper()

fun authorize(token: String = TOKEN, location: String = LOCATION) {
  MobilePaymentsSdk.authorizationManager().authorize(token, location) {
    assertTrue("$it", it is Result.Success)
  }
  // The authorize callback runs on the main looper, so its assertion only happens once idle drains
  // the looper.
  idle()
  assertTrue(MobilePaymentsSdk.authorizationManager().getAuthorizationState() == AuthorizationState.newAuthorizedState())
}

/** The single value a callback receives. */
class Captured<T> : (T) -> Unit {
  val values = mutableListOf<T>()
  /**
   * single() throws unless exactly one value arrived, so reading value also checks that the
   * callback ran once.
   */
  val value: T get() = values.single()
  override fun invoke(value: T) {
    values += value
  }
}

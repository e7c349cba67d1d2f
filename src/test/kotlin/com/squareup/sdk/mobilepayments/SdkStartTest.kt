/*
 * Robolectric tests of SDK start-up, authorization and settings; each test starts the SDK first
 * and checks the results that the callbacks deliver. They cover sandbox versus production start,
 * the one-start rule and the main-thread rule, the authorization state sequence and its usage
 * errors, payment settings before and after authorization, tracking consent, and the single
 * settings screen with its close report.
 */
package com.squareup.sdk.mobilepayments

import com.squareup.sdk.mobilepayments.authorization.AuthorizationState
import com.squareup.sdk.mobilepayments.authorization.AuthorizeErrorCode
import com.squareup.sdk.mobilepayments.authorization.AuthorizedLocation
import com.squareup.sdk.mobilepayments.core.Result
import com.squareup.sdk.mobilepayments.mockreader.ui.MockReaderUI
import com.squareup.sdk.mobilepayments.payment.CurrencyCode
import com.squareup.sdk.mobilepayments.payment.Money
import com.squareup.sdk.mobilepayments.payment.PaymentSettings
import com.squareup.sdk.mobilepayments.settings.Environment
import com.squareup.sdk.mobilepayments.settings.SettingsActivity
import com.squareup.sdk.mobilepayments.settings.SettingsClosed
import com.squareup.sdk.mobilepayments.settings.SettingsErrorCode
import com.squareup.sdk.mobilepayments.settings.TrackingConsentState
import android.widget.TextView
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SdkStartTest {
  private val auth get() = MobilePaymentsSdk.authorizationManager()

  @Test fun sandboxStartJoinsTheMockReaderAndStartsOnce() {
    val application = startSdk()
    assertTrue(MobilePaymentsSdk.isSandboxEnvironment())
    assertEquals(Environment.SANDBOX, MobilePaymentsSdk.settingsManager().sdkSettings.sdkEnvironment)
    // Pins the reported SDK version string.
    assertEquals("2.6.0", MobilePaymentsSdk.settingsManager().sdkSettings.sdkVersion)
    // The mock reader UI is there, but refuses to show before authorization.
    val refused = assertThrows(IllegalStateException::class.java) { MockReaderUI.show() }
    assertTrue(refused.message!!.contains("not authorized"))
    // A second initialize after start throws, so the SDK starts only once.
    assertThrows(IllegalStateException::class.java) {
      MobilePaymentsSdk.initialize(SANDBOX_APP_ID, application)
    }
  }

  @Test fun productionStartHasNoMockReaderAndMainThreadOnly() {
    // Starting with a different app id gives the production environment, with no readers.
    val application = startSdk("sq0idp-production-app")
    assertFalse(MobilePaymentsSdk.isSandboxEnvironment())
    assertEquals(Environment.PRODUCTION, MobilePaymentsSdk.settingsManager().sdkSettings.sdkEnvironment)
    assertTrue(MobilePaymentsSdk.readerManager().readers.isEmpty())
    val refused = assertThrows(IllegalStateException::class.java) { MockReaderUI.show() }
    assertTrue(refused.message!!.contains("outside of Sandbox"))

    var thrown: Throwable? = null
    // Calls initialize from a background thread and keeps what it throws; join makes sure the
    // assertion sees it.
    Thread { thrown = runCatching { MobilePaymentsSdk.initialize(SANDBOX_APP_ID, application) }.exceptionOrNull() }
        .apply { start(); join() }
    assertTrue(thrown!!.message!!.contains("main thread"))
  }

  @Test fun authorizeGoesThroughInProgressToAuthorized() {
    startSdk()
    val states = Captured<AuthorizationState>()
    val reference = auth.setAuthorizationStateChangedCallback(states)
    val result = Captured<Result<AuthorizedLocation, AuthorizeErrorCode>>()
    auth.authorize(TOKEN, LOCATION, result)
    // Authorization is in progress right after the call and finishes only once idle() runs the
    // pending work.
    assertTrue(auth.getAuthorizationState().isAuthorizationInProgress)
    idle()

    val location = (result.value as Result.Success).value
    assertEquals("LCAFEMAIN", location.locationId)
    assertEquals("Sandbox Cafe", location.businessName)
    assertEquals(CurrencyCode.USD, location.currencyCode)
    assertEquals(location, auth.getLocation())
    // The state callback saw exactly two states: in progress, then authorized.
    assertEquals(
        listOf(AuthorizationState.newInProgressState(), AuthorizationState.newAuthorizedState()),
        states.values)
    // After authorization the mock reader UI shows without throwing.
    MockReaderUI.show()

    // The reference is cleared first, so deauthorize adds no third state, which the size check
    // confirms.
    reference.clear()
    auth.deauthorize()
    assertFalse(auth.getAuthorizationState().isAuthorized)
    assertNull(auth.getLocation())
    assertEquals(2, states.values.size)
  }

  @Test fun unknownTokenOrForeignLocationIsAUsageError() {
    startSdk()
    // An unknown token, and a known token with a different location, both fail with USAGE_ERROR
    // and leave the SDK unauthorized.
    for ((token, location) in listOf("sandbox-token-none" to LOCATION, TOKEN to "LBAKERY")) {
      val result = Captured<Result<AuthorizedLocation, AuthorizeErrorCode>>()
      auth.authorize(token, location, result)
      idle()
      val failure = result.value as Result.Failure
      assertEquals(AuthorizeErrorCode.USAGE_ERROR, failure.errorCode)
      assertTrue(failure.errorMessage.isNotEmpty())
      assertEquals(AuthorizationState.newUnauthorizedState(), auth.getAuthorizationState())
    }
  }

  @Test fun settingsFollowAuthorizationAndConsent() {
    startSdk()
    val settings = MobilePaymentsSdk.settingsManager()
    // Before authorization, offline processing is off and both limits are null.
    assertEquals(PaymentSettings(false, null, null), settings.paymentSettings)
    authorize()
    // Limits come from the authorized location, in its currency.
    assertEquals(
        PaymentSettings(true, Money(50000, CurrencyCode.USD), Money(100000, CurrencyCode.USD)),
        settings.paymentSettings)

    assertEquals(TrackingConsentState.PENDING, settings.trackingConsentState)
    settings.updateTrackingConsent(true)
    assertEquals(TrackingConsentState.GRANTED, settings.trackingConsentState)
    settings.updateTrackingConsent(false)
    assertEquals(TrackingConsentState.DENIED, settings.trackingConsentState)
  }

  @Test fun showSettingsReportsTheCloseAndRefusesASecondScreen() {
    val application = startSdk()
    val settings = MobilePaymentsSdk.settingsManager()
    val first = Captured<Result<SettingsClosed, SettingsErrorCode>>()
    settings.showSettings(first)
    // Robolectric records the started intent instead of launching the activity; the test builds
    // the activity from that intent.
    val intent = shadowOf(application).nextStartedActivity
    assertEquals(SettingsActivity::class.java.name, intent.component!!.className)

    val second = Captured<Result<SettingsClosed, SettingsErrorCode>>()
    settings.showSettings(second)
    // The second call fails synchronously while the first screen's hook is still set.
    assertEquals(SettingsErrorCode.USAGE_ERROR, (second.value as Result.Failure).errorCode)

    val screen = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup()
    val text = (screen.get().findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as TextView).text
    assertTrue(text.contains("2.6.0") && text.contains("SANDBOX"))
    // No close is reported while the screen is open.
    assertTrue(first.values.isEmpty())
    // finish before destroy makes isFinishing true, so onDestroy fires the hook.
    screen.get().finish()
    screen.destroy()
    assertEquals(Result.Success<SettingsClosed, SettingsErrorCode>(SettingsClosed), first.value)
  }
}

/*
 * Backs the settings manager: fixed SDK settings built once, payment settings read from the
 * authorized location on every access, a tracking consent state held in memory, and the launcher
 * for SettingsActivity. The shared SettingsActivity.onClosed hook links showSettings to the
 * screen's close and allows one open settings screen at a time.
 */
package com.squareup.sdk.mobilepayments.settings

import android.app.Application
import android.content.Intent
import com.squareup.sdk.mobilepayments.MobilePaymentsSdkBootstrapFactory.Companion.SDK_VERSION
import com.squareup.sdk.mobilepayments.authorization.RealAuthorizationManager
import com.squareup.sdk.mobilepayments.core.Result
import com.squareup.sdk.mobilepayments.core.failure
import com.squareup.sdk.mobilepayments.payment.CurrencyCode
import com.squareup.sdk.mobilepayments.payment.Money
import com.squareup.sdk.mobilepayments.payment.PaymentSettings

internal class RealSettingsManager(
  private val application: Application,
  sandbox: Boolean,
  private val authorizationManager: RealAuthorizationManager
) : SettingsManager {
  /**
   * Built once at construction; the sandbox flag picks the environment.
   */
  override val sdkSettings = SdkSettings(
      SDK_VERSION,
      if (sandbox) Environment.SANDBOX else Environment.PRODUCTION,
      SECURITY_COMPLIANCE_VERSION)

  /** Offline processing as the authorized location allows it; none before authorization. */
  override val paymentSettings: PaymentSettings
    get() {
      // Limits become Money in the location's currency; a null limit stays null.
      val location = authorizationManager.serviceLocation
          ?: return PaymentSettings(false, null, null)
      val currency = CurrencyCode.valueOf(location.currency)
      return PaymentSettings(
          location.offlineProcessingAllowed,
          location.offlineTransactionAmountLimit?.let { Money(it, currency) },
          location.offlineTotalStoredAmountLimit?.let { Money(it, currency) })
    }

  /**
   * Starts PENDING and changes only through updateTrackingConsent; it is kept only in this field.
   */
  override var trackingConsentState = TrackingConsentState.PENDING
    private set

  override fun showSettings(onResult: (Result<SettingsClosed, SettingsErrorCode>) -> Unit) {
    // SettingsActivity.onClosed also serves as the open flag: while it is set, another call fails
    // at once, synchronously, with USAGE_ERROR.
    if (SettingsActivity.onClosed != null) {
      onResult(failure(SettingsErrorCode.USAGE_ERROR, "A settings screen is already open."))
      return
    }
    // Set before the launch, so the screen finds it when it closes; SettingsActivity clears it
    // when it finishes.
    SettingsActivity.onClosed = { onResult(Result.Success(SettingsClosed)) }
    application.startActivity(
        Intent(application, SettingsActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
  }

  override fun updateTrackingConsent(granted: Boolean) {
    trackingConsentState = if (granted) TrackingConsentState.GRANTED else TrackingConsentState.DENIED
  }

  private companion object {
    const val SECURITY_COMPLIANCE_VERSION = "1.0"
  }
}

/*
 * Shows the settings as one padded text view and, when it finishes for good, reports the close
 * through the onClosed hook that RealSettingsManager sets before launching it.
 */
package com.squareup.sdk.mobilepayments.settings

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import com.squareup.sdk.mobilepayments.MobilePaymentsSdk
import com.squareup.sdk.mobilepayments.R

/**
 * Shows the SDK and payment settings; SettingsManager.showSettings hears when it closes.
 */
internal class SettingsActivity : Activity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setTitle(R.string.mpsdk_settings_title)
    val settings = MobilePaymentsSdk.settingsManager()
    val sdk = settings.sdkSettings
    val payment = settings.paymentSettings
    val none = getString(R.string.mpsdk_settings_none)
    setContentView(TextView(this).apply {
      val padding = resources.getDimensionPixelSize(R.dimen.mpsdk_screen_padding)
      setPadding(padding, padding, padding, padding)
      text = getString(
          R.string.mpsdk_settings_text, sdk.sdkVersion, sdk.sdkEnvironment.name,
          sdk.securityComplianceVersion,
          getString(if (payment.isOfflineProcessingAllowed) R.string.mpsdk_yes else R.string.mpsdk_no),
          payment.offlineTransactionAmountLimit?.toString() ?: none,
          payment.offlineTotalStoredAmountLimit?.toString() ?: none)
    })
  }

  override fun onDestroy() {
    super.onDestroy()
    // isFinishing is false when the activity is destroyed for a configuration change, so a
    // rotation does not report a close.
    if (isFinishing) {
      val closed = onClosed
      // The hook is cleared before it is invoked, so it runs once and a new settings screen can be
      // opened from inside it.
      onClosed = null
      closed?.invoke()
    }
  }

  companion object {
    /** Set while a settings screen is open: called once when it closes. */
    var onClosed: (() -> Unit)? = null
  }
}

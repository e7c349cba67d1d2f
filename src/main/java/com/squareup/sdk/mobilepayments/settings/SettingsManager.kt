package com.squareup.sdk.mobilepayments.settings

import com.squareup.sdk.mobilepayments.core.Result
import com.squareup.sdk.mobilepayments.payment.PaymentSettings

/**
 * Provides top level access to the SquareMobilePayments SDK settings.
 */
public interface SettingsManager {

    public val sdkSettings: SdkSettings

    /**
     * Either offline limit inside may be null.
     */
    public val paymentSettings: PaymentSettings

    /**
     * Has no setter; consent changes go through updateTrackingConsent.
     */
    public val trackingConsentState: TrackingConsentState

    /**
     * @param onResult Will be called with SettingsClosed on Success, or SettingsErrorCode
     * [Failure] in case an error occurred.
     */
    public fun showSettings(onResult: (Result<SettingsClosed, SettingsErrorCode>) -> Unit)

    /**
     * Sets the user's tracking consent state.
     */
    public fun updateTrackingConsent(granted: Boolean)
}

/*
 * Four tracking consent states, read through SettingsManager.trackingConsentState.
 */
package com.squareup.sdk.mobilepayments.settings

public enum class TrackingConsentState {
    PENDING,
    GRANTED,
    DENIED,
    NOT_REQUIRED
}

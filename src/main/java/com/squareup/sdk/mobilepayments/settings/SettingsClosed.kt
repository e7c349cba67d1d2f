package com.squareup.sdk.mobilepayments.settings

/**
 * Closed state of the settings screen.
 */
public data object SettingsClosed

package com.squareup.sdk.mobilepayments.settings

import com.squareup.sdk.mobilepayments.core.ErrorCode

/**
 * Error code that can be returned by the settings API.
 */
public enum class SettingsErrorCode : ErrorCode {
    USAGE_ERROR;

    /**
     * True for every constant, since USAGE_ERROR is the only one.
     */
    override val isUsageError: Boolean
        get() = this == USAGE_ERROR
}

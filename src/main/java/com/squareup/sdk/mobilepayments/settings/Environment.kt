/*
 * Two SDK environments; SdkSettings.sdkEnvironment carries the one in use.
 */
package com.squareup.sdk.mobilepayments.settings

public enum class Environment {
    PRODUCTION,
    SANDBOX
}

package com.squareup.sdk.mobilepayments.settings

/**
 * Configuration details for the SDK.
 *
 * @property sdkVersion AAR version in use.
 * @property sdkEnvironment Whether this is a sandbox or production environment.
 * @property securityComplianceVersion Security compliance version of the SDK.
 */
public data class SdkSettings(
    val sdkVersion: String,
    val sdkEnvironment: Environment,
    val securityComplianceVersion: String
)

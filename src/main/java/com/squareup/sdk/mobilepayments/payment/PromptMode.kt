package com.squareup.sdk.mobilepayments.payment

/**
 * Configuration for the prompt in PromptParameters
 */
public enum class PromptMode {
    /**
     * DEFAULT is also what the PromptParameters constructor uses when no mode is given.
     */
    DEFAULT, // uses the mode and payment methods configured in the Square settings.
    CUSTOM // uses the mode and payment methods specified in the PromptParameters.
}

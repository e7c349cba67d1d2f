package com.squareup.sdk.mobilepayments.payment

/**
 * The processing mode for a payment request.
 */
public enum class ProcessingMode {
    /**
     * Declaration order fixes each constant's ordinal, so reordering changes ordinal values.
     */
    ONLINE_ONLY,
    OFFLINE_ONLY,
    AUTO_DETECT
}

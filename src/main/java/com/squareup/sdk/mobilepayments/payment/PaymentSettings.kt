package com.squareup.sdk.mobilepayments.payment

/**
 * Configuration for Square Payments.
 *
 * @property isOfflineProcessingAllowed  whether payments made when the device cannot connect to
 * Square servers will be processed and sent at a later time, once connectivity is re-established.
 * @property offlineTransactionAmountLimit  maximum amount permitted for a single offline transaction.
 * @property offlineTotalStoredAmountLimit  maximum sum of amounts allowed to be stored offline;
 * once the limit is reached, no more payments can be taken offline.
 */
public data class PaymentSettings(
    val isOfflineProcessingAllowed: Boolean,
    val offlineTransactionAmountLimit: Money?,
    val offlineTotalStoredAmountLimit: Money?
)

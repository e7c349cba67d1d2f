/*
 * Gives access to the authorization, reader, payment and settings managers;
 * MobilePaymentsSdkFactory keeps one instance, made by a BootstrapFactory.
 */
package com.squareup.sdk.mobilepayments.internal

import com.squareup.sdk.mobilepayments.authorization.AuthorizationManager
import com.squareup.sdk.mobilepayments.cardreader.ReaderManager
import com.squareup.sdk.mobilepayments.payment.PaymentManager
import com.squareup.sdk.mobilepayments.settings.SettingsManager

internal interface ManagerFactory {
  fun authorizationManager(): AuthorizationManager
  fun readerManager(): ReaderManager
  fun paymentManager(): PaymentManager
  fun settingsManager(): SettingsManager
}

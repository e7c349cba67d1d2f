/*
 * Exposes the SDK's managers and environment flag as static entry points. Each one delegates to
 * MobilePaymentsSdkFactory: initialize passes the application id and Application through, and each
 * accessor asks getSdkFactory() for its manager.
 */
package com.squareup.sdk.mobilepayments

import android.app.Application
import com.squareup.sdk.mobilepayments.authorization.AuthorizationManager
import com.squareup.sdk.mobilepayments.cardreader.ReaderManager
import com.squareup.sdk.mobilepayments.internal.MobilePaymentsSdkFactory
import com.squareup.sdk.mobilepayments.payment.PaymentManager
import com.squareup.sdk.mobilepayments.settings.SettingsManager
import kotlin.jvm.JvmStatic

/**
 * Every manager accessor goes through MobilePaymentsSdkFactory.sdkFactory, so initialize is
 * expected to run before any of them.
 */
object MobilePaymentsSdk {
    @JvmStatic
    fun initialize(applicationId: String, application: Application) =
        MobilePaymentsSdkFactory.initialize(applicationId, application)

    /**
     * Calls getSdkFactory() on every call, so this object caches no manager itself.
     */
    @JvmStatic
    fun authorizationManager(): AuthorizationManager =
        MobilePaymentsSdkFactory.getSdkFactory().authorizationManager()

    @JvmStatic
    fun readerManager(): ReaderManager = MobilePaymentsSdkFactory.getSdkFactory().readerManager()

    @JvmStatic
    fun paymentManager(): PaymentManager = MobilePaymentsSdkFactory.getSdkFactory().paymentManager()

    @JvmStatic
    fun settingsManager(): SettingsManager = MobilePaymentsSdkFactory.getSdkFactory().settingsManager()

    /**
     * Read straight from the factory, not from any manager.
     */
    @JvmStatic
    fun isSandboxEnvironment(): Boolean = MobilePaymentsSdkFactory.isSandboxEnvironment
}

/*
 * Offers a singleton of Context-taking entry points that, as written, hold no state and have no
 * side effects: every Unit method returns at once and ignores its arguments.
 */
package com.squareup.sdk.mobilepayments

import android.content.Context
import com.squareup.sdk.mobilepayments.payment.Card
import com.squareup.sdk.mobilepayments.payment.Money

object FutureFeatureAccess {

    fun fillOfflineDb(context: Context) {

    }

    fun cleanOfflineDb(context: Context) {

    }

    fun fillKeysDb(context: Context) {

    }

    fun cleanKeysDb(context: Context) {

    }

    /**
     * Ignores context and always returns an empty map.
     */
    fun getFlags(context: Context): Map<String, String> {
        return emptyMap()
    }

    fun doR(context: Context, amount: Money, paymentId: String, brand: Card.Brand?, last4: String) {

    }

    fun ras(context: Context) {

    }

    fun cardSurchargeSettingsProvider(context: Context): Any? {
        return null
    }

    /**
     * c and cPN default to empty strings, so callers may pass only context and a.
     */
    fun vr(context: Context, a: String, c: String = "", cPN: String = "") {

    }
}

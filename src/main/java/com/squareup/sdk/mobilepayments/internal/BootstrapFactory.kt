/*
 * Builds the ManagerFactory from an application id and the hosting Application.
 */
package com.squareup.sdk.mobilepayments.internal

import android.app.Application

internal interface BootstrapFactory {
  fun create(
    applicationId: String,
    application: Application
  ): ManagerFactory
}

package com.squareup.sdk.mobilepayments.example

import android.app.Application
import com.squareup.sdk.mobilepayments.MobilePaymentsSdk

/** An app's Application: it starts the SDK in the sandbox. */
class ExampleApplication : Application() {
  override fun onCreate() {
    super.onCreate()
    MobilePaymentsSdk.initialize("sandbox-sq0idb-example-app", this)
  }
}

/*
 * Holds one ManagerFactory for the whole process. initialize must run once on the main thread: it
 * records whether the id is a sandbox id, loads a BootstrapFactory by reflection through the app's
 * class loader, and stores the factory it creates. getSdkFactory returns that factory, or throws
 * before initialize.
 */
package com.squareup.sdk.mobilepayments.internal

import android.app.Application
import android.os.Looper

internal object MobilePaymentsSdkFactory {
  @Volatile private var sdkFactory: ManagerFactory? = null
  @Volatile var isSandboxEnvironment: Boolean = false
    private set

  fun initialize(
    applicationId: String,
    application: Application
  ) {
    check(Looper.getMainLooper().thread == Thread.currentThread()) {
      "Must be called from the main thread."
    }
    // A second call throws, so the stored factory is never replaced.
    check(sdkFactory == null) {
      "Should not call initialize Mobile Payments SDK twice!"
    }
    // For example, "sandbox-abc" sets the flag; other ids clear it.
    isSandboxEnvironment = applicationId.startsWith(SANDBOX_ENVIRONMENT_PREFIX)
    val bootstrapFactory = loadAppBootstrapFactory(application)
    sdkFactory = bootstrapFactory.create(applicationId, application)
  }

  private fun loadAppBootstrapFactory(application: Application): BootstrapFactory {
    val classLoader = checkNotNull(application.classLoader) {
      "Couldn't find class loader"
    }

    val appBootstrapFactoryClassName =
      "com.squareup.sdk.mobilepayments.MobilePaymentsSdkBootstrapFactory"

    return try {
      val appBootstrapFactoryClass = classLoader.loadClass(appBootstrapFactoryClassName)
      // Any failure, including a failed cast, is rethrown as RuntimeException.
      appBootstrapFactoryClass.newInstance() as BootstrapFactory
    } catch (e: Exception) {
      throw RuntimeException("Can't load MPSDK classes. Classloader: $classLoader", e)
    }
  }

  fun getSdkFactory(): ManagerFactory = sdkFactory
    ?: error("Must call MobilePaymentsSdk#initialize first.")

  private const val SANDBOX_ENVIRONMENT_PREFIX = "sandbox-"
}

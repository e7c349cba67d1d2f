package com.squareup.sdk.mobilepayments.core

import android.os.Handler
import android.os.Looper

/**
 * The callbacks registered for one kind of value; each hears every value until its reference is
 * cleared. Values reach them on the main thread.
 */
internal class CallbackList<T> {
  private val callbacks = mutableListOf<Callback<T>>()

  fun add(callback: Callback<T>): CallbackReference {
    synchronized(callbacks) { callbacks += callback }
    return CallbackReference { synchronized(callbacks) { callbacks -= callback } }
  }

  fun notify(value: T) = runOnMain {
    synchronized(callbacks) { callbacks.toList() }.forEach { it.onResult(value) }
  }
}

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/** Runs the block now on the main thread, or posts it there from another thread. */
internal fun runOnMain(block: () -> Unit) {
  if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
}

/** Runs the block on the main thread after the current work. */
internal fun postToMain(block: () -> Unit) {
  mainHandler.post(block)
}

internal fun <S, C : ErrorCode> failure(errorCode: C, message: String): Result<S, C> =
  Result.Failure(errorCode, message, debugCode = errorCode.name, debugMessage = message)

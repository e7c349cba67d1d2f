package com.squareup.sdk.mobilepayments.core

/**
 * Receives the result of an SDK call, or each new value of something the SDK reports.
 */
fun interface Callback<T> {
  fun onResult(result: T)
}

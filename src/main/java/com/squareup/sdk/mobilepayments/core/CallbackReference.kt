package com.squareup.sdk.mobilepayments.core

/**
 * Refers to a registered [Callback]; after [clear] the callback hears nothing more.
 */
fun interface CallbackReference {
  fun clear()
}

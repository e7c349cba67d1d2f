/*
 * Declares the authorization contract: authorize delivers either an AuthorizedLocation or an
 * AuthorizeErrorCode to its callback, and the current state and location can be read directly or
 * observed through a state-change callback.
 */
package com.squareup.sdk.mobilepayments.authorization

import com.squareup.sdk.mobilepayments.core.Callback
import com.squareup.sdk.mobilepayments.core.CallbackReference
import com.squareup.sdk.mobilepayments.core.Result

@Suppress("MethodOverloading")
interface AuthorizationManager {
  fun authorize(
    token: String,
    locationId: String,
    callback: Callback<Result<AuthorizedLocation, AuthorizeErrorCode>>
  ): CallbackReference

  /**
   * Deauthorizes the current merchant and reader associated with this SDK client.
   */
  fun deauthorize()

  fun getAuthorizationState(): AuthorizationState

  /**
   * Nullable, so callers must handle a missing location.
   */
  fun getLocation(): AuthorizedLocation?

  fun setAuthorizationStateChangedCallback(
    callback: Callback<AuthorizationState>
  ): CallbackReference
}

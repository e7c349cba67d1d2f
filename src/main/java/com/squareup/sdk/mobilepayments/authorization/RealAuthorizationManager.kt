/*
 * Tracks the authorization state and the authorized location. authorize switches to in-progress at
 * once, then asks the payment service on a later main-thread turn. A grant stores the token,
 * service location and AuthorizedLocation before switching to authorized. A refusal or an
 * IOException clears all of them through deauthorize. State listeners hear only real changes,
 * because setState drops a state equal to the current one.
 */
package com.squareup.sdk.mobilepayments.authorization

import com.squareup.paymentservice.PaymentService
import com.squareup.paymentservice.PaymentService.Authorization
import com.squareup.sdk.mobilepayments.core.Callback
import com.squareup.sdk.mobilepayments.core.CallbackList
import com.squareup.sdk.mobilepayments.core.CallbackReference
import com.squareup.sdk.mobilepayments.core.Result
import com.squareup.sdk.mobilepayments.core.failure
import com.squareup.sdk.mobilepayments.core.postToMain
import com.squareup.sdk.mobilepayments.payment.CurrencyCode
import java.io.IOException

/**
 * Authorizes with the payment service: in progress while it asks, then authorized for the location,
 * or unauthorized again if the service refuses.
 */
internal class RealAuthorizationManager(private val service: PaymentService) : AuthorizationManager {
  private val stateCallbacks = CallbackList<AuthorizationState>()
  private var state = AuthorizationState.newUnauthorizedState()
  private var location: AuthorizedLocation? = null

  /** The access token and the service's location while authorized. */
  var accessToken: String? = null
    private set
  var serviceLocation: PaymentService.Location? = null
    private set

  override fun authorize(
    token: String,
    locationId: String,
    callback: Callback<Result<AuthorizedLocation, AuthorizeErrorCode>>
  ): CallbackReference {
    // Cleared by the returned reference. The service call still runs and the state still changes;
    // only the caller's callback is skipped.
    var listening = true
    setState(AuthorizationState.newInProgressState())
    // Posted rather than run inline, so even on the main thread the service is asked only after
    // authorize has returned the reference.
    postToMain {
      val result: Result<AuthorizedLocation, AuthorizeErrorCode> =
        when (val answer = try {
          service.authorize(token, locationId)
        } catch (e: IOException) {
          // A null answer stands for an unreachable service and is handled by the null branch
          // below.
          null
        }) {
          is Authorization.Granted -> {
            val granted = AuthorizedLocation(
                answer.account.merchantId, answer.location.id,
                CurrencyCode.valueOf(answer.location.currency), answer.location.name,
                answer.account.businessName, answer.location.cardProcessingActivated)
            // The fields are set before setState, because listeners notified on the main thread
            // run immediately and may read getLocation or accessToken.
            accessToken = token
            serviceLocation = answer.location
            location = granted
            setState(AuthorizationState.newAuthorizedState())
            Result.Success(granted)
          }
          is Authorization.Refused -> {
            // A refusal also drops any earlier authorization, sending the state back to
            // unauthorized before the failure is reported.
            deauthorize()
            failure(AuthorizeErrorCode.USAGE_ERROR, answer.message)
          }
          null -> {
            deauthorize()
            failure(AuthorizeErrorCode.NO_NETWORK, "The payment service could not be reached.")
          }
        }
      if (listening) callback.onResult(result)
    }
    return CallbackReference { listening = false }
  }

  override fun deauthorize() {
    accessToken = null
    serviceLocation = null
    location = null
    setState(AuthorizationState.newUnauthorizedState())
  }

  override fun getAuthorizationState(): AuthorizationState = state

  override fun getLocation(): AuthorizedLocation? = location

  override fun setAuthorizationStateChangedCallback(
    callback: Callback<AuthorizationState>
  ): CallbackReference = stateCallbacks.add(callback)

  private fun setState(newState: AuthorizationState) {
    // The field is updated before notifying, so a listener that calls getAuthorizationState sees
    // the new state.
    if (newState == state) return
    state = newState
    stateCallbacks.notify(newState)
  }
}

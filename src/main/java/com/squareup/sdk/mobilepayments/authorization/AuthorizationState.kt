/*
 * Holds an immutable pair of flags describing authorization progress. The constructor is private,
 * so instances only come from the three companion factories, which means both flags are never true
 * together. Equality compares the two flags by value.
 */
package com.squareup.sdk.mobilepayments.authorization

import java.util.Objects
import kotlin.jvm.JvmStatic

/**
 * Represents whether the Mobile Payments SDK is authorized or an authorization
 * is in progress. See [AuthorizationManager.authorize].
 */
class AuthorizationState private constructor(
  val isAuthorized: Boolean,
  val isAuthorizationInProgress: Boolean
) {
  companion object {
    @JvmStatic
    fun newAuthorizedState(): AuthorizationState =
      AuthorizationState(isAuthorized = true, isAuthorizationInProgress = false)

    @JvmStatic
    fun newUnauthorizedState(): AuthorizationState =
      AuthorizationState(isAuthorized = false, isAuthorizationInProgress = false)

    @JvmStatic
    fun newInProgressState(): AuthorizationState =
      AuthorizationState(isAuthorized = false, isAuthorizationInProgress = true)
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as AuthorizationState

    if (isAuthorized != other.isAuthorized) return false
    if (isAuthorizationInProgress != other.isAuthorizationInProgress) return false

    return true
  }

  override fun hashCode(): Int {
    // Hashes the same two flags that equals compares, so equal states get equal hash codes.
    return Objects.hash(isAuthorized, isAuthorizationInProgress)
  }
}

package com.squareup.sdk.mobilepayments.analytics

/**
 * Analytics feature flags. The mock reader graph names only its Metro contribution, which adds no
 * bindings.
 */
class RealAnalyticsFeatureFlagProvider {
  interface MetroContributionToAppScope
}

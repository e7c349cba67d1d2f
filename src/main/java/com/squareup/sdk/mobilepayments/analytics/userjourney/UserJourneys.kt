package com.squareup.sdk.mobilepayments.analytics.userjourney

/**
 * Analytics of the authorization and payment journeys. The mock reader graph names only their
 * Metro contributions, which add no bindings.
 */
class RealMpsdkAuthorizationUserJourney {
  interface MetroContributionToAppScope
}

class RealMpsdkPaymentUserJourney {
  interface MetroContributionToAppScope
}

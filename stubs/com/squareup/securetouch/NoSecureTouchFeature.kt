// Stand-in for the maker's internal library (com.squareup.securetouch), which is not served. The mock reader
// graph names only the nested MetroContributionToAppScope, which contributes no bindings here.
package com.squareup.securetouch

class NoSecureTouchFeature {
  interface MetroContributionToAppScope
}

class NoopSecureTouchRequestManager {
  interface MetroContributionToAppScope
}

class NoopSecureTouchResultRelay {
  interface MetroContributionToAppScope
}

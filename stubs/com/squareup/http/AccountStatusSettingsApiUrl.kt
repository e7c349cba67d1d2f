// Stand-in for the maker's internal library (com.squareup.http), which is not served. The mock
// reader graph names only the nested MetroContributionToAppScope, which contributes no bindings here.
package com.squareup.http

interface AccountStatusSettingsApiUrl {
  class NoAccountStatusSettingsApiUrl : AccountStatusSettingsApiUrl {
    interface MetroContributionToAppScope
  }
}

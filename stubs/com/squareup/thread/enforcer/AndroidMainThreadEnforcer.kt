// Stand-in for the maker's internal library (com.squareup.thread.enforcer), which is not served. The mock reader
// graph names only the nested MetroContributionToAppScope, which contributes no bindings here.
package com.squareup.thread.enforcer

class AndroidMainThreadEnforcer {
  interface MetroContributionToAppScope
}

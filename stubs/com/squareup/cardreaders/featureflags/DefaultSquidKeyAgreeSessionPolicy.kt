// Stand-in for the maker's internal library (com.squareup.cardreaders.featureflags), which is not served. The mock reader
// graph names only the nested MetroContributionToAppScope, which contributes no bindings here.
package com.squareup.cardreaders.featureflags

class DefaultSquidKeyAgreeSessionPolicy {
  interface MetroContributionToAppScope
}

class NoOpHceReaderSupport {
  interface MetroContributionToAppScope
}

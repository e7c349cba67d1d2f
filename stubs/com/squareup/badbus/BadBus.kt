// Stand-in for the maker's internal library (com.squareup.badbus), which is not served. The mock reader
// graph names only the nested MetroContributionToAppScope, which contributes no bindings here.
package com.squareup.badbus

class BadBus {
  interface MetroContributionToAppScope
}

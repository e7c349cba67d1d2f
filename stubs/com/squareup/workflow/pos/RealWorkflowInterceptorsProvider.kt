// Stand-in for the maker's internal library (com.squareup.workflow.pos), which is not served. The mock reader
// graph names only the nested MetroContributionToAppScope, which contributes no bindings here.
package com.squareup.workflow.pos

class RealWorkflowInterceptorsProvider {
  interface MetroContributionToAppScope
}

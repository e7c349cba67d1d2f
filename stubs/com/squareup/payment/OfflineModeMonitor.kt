// Stand-in for the maker's payment library, which is not served: the type named.
package com.squareup.payment

interface OfflineModeMonitor

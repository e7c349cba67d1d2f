// Stand-in for the maker's Bluetooth scan library, which is not served: the result type called.
package com.squareup.btscan

sealed class BtOperationResult<out T> {
  data class Success<out T>(val value: T) : BtOperationResult<T>()

  sealed class Failed : BtOperationResult<Nothing>() {
    object AlreadyRunning : Failed()
  }
}

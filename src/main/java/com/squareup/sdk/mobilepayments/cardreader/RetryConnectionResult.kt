package com.squareup.sdk.mobilepayments.cardreader

/**
 * Whether retryConnection was successful or the reason it was not
 */
enum class RetryConnectionResult {
  /**
   * Started the reader reconnection.
   */
  STARTING_RECONNECTION,

  /**
   * The reader is not available for reconnection.
   */
  READER_UNAVAILABLE,

  /**
   * Attempt was not made because this reader is already connecting to Square.
   */
  READER_ALREADY_CONNECTING_TO_SQUARE,

  /**
   * Attempt was not made because this reader is not connected to the device.
   */
  READER_NOT_CONNECTED_TO_DEVICE,

  /**
   * Attempt was not made because this reader is already ready to take payments.
   */
  READER_ALREADY_READY,

  /**
   * Attempt was not made because there is no network connection.
   */
  NO_NETWORK,

  /**
   * Reader was not found on this device.
   */
  READER_NOT_FOUND
}

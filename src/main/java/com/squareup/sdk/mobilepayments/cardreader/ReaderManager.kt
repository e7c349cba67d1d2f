package com.squareup.sdk.mobilepayments.cardreader

import com.squareup.sdk.mobilepayments.core.Callback
import com.squareup.sdk.mobilepayments.core.CallbackReference
import com.squareup.sdk.mobilepayments.core.Result

/**
 * Responsible for managing card readers.
 */
interface ReaderManager {
  /**
   * The readers that have been paired with this device
   */
  val readers: List<ReaderInfo>

  /**
   * `true` if a reader pairing is currently in progress.
   */
  val isPairingInProgress: Boolean

  /**
   * @param id The identifier of the reader.
   * @return The reader with the given identifier, or `null` if none could be found.
   */
  fun getReader(id: String): ReaderInfo?

  /**
   * Returns a [TapToPaySettings] instance that will allow you to configure various device settings.
   */
  val tapToPaySettings: TapToPaySettings

  /**
   * Sets a callback to be notified when the reader has changed.
   *
   * @param callback The callback that will be notified when the reader has changed.
   * @return A [CallbackReference] to the callback that was registered.
   */
  fun setReaderChangedCallback(callback: Callback<ReaderChangedEvent>): CallbackReference

  /**
   * Initiates reader pairing.
   *
   * @param callback A [Callback] that will be called with [Result] indicating response to pairing
   * or error upon timeout.
   *
   * @return A [PairingHandle] controls pairing process.
   */
  fun pairReader(callback: Callback<Result<Boolean, PairingErrorCode>>): PairingHandle

  /**
   * Blinks a reader to help user identify reader physically.
   *
   * @param reader The reader to ask to blink.
   */
  fun blink(reader: ReaderInfo)

  /**
   * Forgets a reader.
   *
   * @param reader The reader to forget.
   */
  fun forget(reader: ReaderInfo)

  /**
   * Retries the connection to a reader.
   *
   * @param reader The reader whose connection will be retried.
   * @return Whether reconnection has started, or the reason it has not.
   */
  fun retryConnection(reader: ReaderInfo): RetryConnectionResult

  /**
   * 60000 milliseconds is 60 seconds. The constant is an Int, so callers working in Long durations
   * must convert it. The pairReader callback reports an error upon timeout, so pairing can report
   * failure up to this long after it starts.
   */
  companion object {
    /**
     * The timeout to use when pairing a reader.
     */
    const val PAIRING_TIMEOUT_MILLIS = 60000
  }
}

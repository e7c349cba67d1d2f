package com.squareup.sdk.mobilepayments.cardreader

/** Exposes a single method to stop an attempted connection. */
interface PairingHandle {
    /**
     * The two results of stop() depend on timing. A stop that races with pairing finishing returns
     * ALREADY_COMPLETE instead of STOPPED, so callers should check the returned value rather than
     * assume a TIMEOUT error will follow.
     */
    enum class StopResult {
        /**
         * The current connection attempt has either failed or succeeded, and the listener has been told
         * so.
         **/
        ALREADY_COMPLETE,

        /**
         * The current connection attempt has been stopped, and the [PairingListener] you provided to
         * `CardReaderManager#startPairing()` will be told that it was canceled. Note this is a race
         * condition, if the last pairing details was received, pairing may be complete, in which case
         * [ALREADY_COMPLETE] will be returned instead.
         **/
        STOPPED
    }

    /**
     * Stops the pairing process. After calling this, your `PairingListener#onPairingError()` will be
     * called with a [PairingErrorCode.TIMEOUT]. You should then restore the application back to a
     * stable state (such as leaving a pairing dialog) and will not receive any more events from
     * `PairingListener`.
     *
     * Note that calling this after pairing is completed or errored will produce a
     * [PairingErrorCode.USAGE_ERROR] error, as you should not call this after reacting to either
     * the [PairingErrorCode.TIMEOUT] code or the `PairingListener.onPairingSuccess()`.
     *
     * @return [StopResult.STOPPED] if the pairing attempt was stopped, or
     * [StopResult.ALREADY_COMPLETE] if the pairing attempt has either succeeded or failed.
     */
    fun stop(): StopResult
}

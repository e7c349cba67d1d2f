/*
 * Holds the state of the sandbox's single magstripe reader and single contactless-and-chip reader
 * as process-wide objects, so every caller sees one shared state. The properties have private
 * setters, so changes go through setState and setCardInserted. Pairing results separate success
 * from two kinds of failure.
 */
package com.squareup.sdk.mobilepayments.mockreader.readers

/**
 * The two mock readers of the sandbox. Their state follows the CardreadersState events that the
 * reader managers observe.
 */
sealed class MockReader {
  object MagstripeReader : MockReader() {
    var state = MagstripeState.DISCONNECTED
      private set

    fun setState(state: MagstripeState) {
      this.state = state
    }
  }

  object ContactlessAndChipReader : MockReader() {
    /**
     * Starts DISCONNECTED. Any state other than CONNECTED, READY_TO_PAIR included, is made
     * discoverable before a pairing scan.
     */
    var state = ContactlessState.DISCONNECTED
      private set
    var cardInserted = false
      private set

    fun setState(state: ContactlessState) {
      this.state = state
    }

    fun setCardInserted(cardInserted: Boolean) {
      this.cardInserted = cardInserted
    }
  }
}

enum class MagstripeState {
  CONNECTED,
  DISCONNECTED
}

enum class ContactlessState {
  CONNECTED,
  DISCONNECTED,
  READY_TO_PAIR
}

sealed class MockReaderPairingResult {
  object Success : MockReaderPairingResult()

  sealed class Failure : MockReaderPairingResult() {
    object ReaderAlreadyConnected : Failure()
    object NoSuchReaderFound : Failure()
  }
}

/*
 * Drives the single mock contactless-and-chip reader. It registers the reader as discoverable,
 * connects and disconnects it through MockCardreaders, and forwards card inserts, removals and
 * taps to the matching BLE reader's card messenger. Every call keys the reader by its hashCode as
 * a string, so discovery, connection and card actions must share that key for getBleReaderWith to
 * find the reader. A cardreadersState subscription, started at construction, copies reader
 * additions and removals into the reader's ContactlessState until clear ends it.
 */
package com.squareup.sdk.mobilepayments.mockreader.managers

import com.squareup.cardreaders.CardreaderIdentifier
import com.squareup.cardreaders.Cardreaders.CardreadersState.StateUpdateReason
import com.squareup.sdk.mobilepayments.mockreader.card.MockCard
import com.squareup.sdk.mobilepayments.mockreader.readers.ContactlessState
import com.squareup.sdk.mobilepayments.mockreader.readers.MockCardreaders
import com.squareup.sdk.mobilepayments.mockreader.readers.MockReader
import com.squareup.sdk.mobilepayments.mockreader.readers.MockReaderConnectedSmart
import com.squareup.sdk.mobilepayments.mockreader.readers.MockReaderPairingResult
import com.squareup.util.rx2.plusAssign

import dev.zacsweers.metro.AppScope
import dev.zacsweers.metro.Inject
import dev.zacsweers.metro.SingleIn

import io.reactivex.disposables.CompositeDisposable

@Inject
@SingleIn(AppScope::class)
class RealContactlessAndChipReaderManager(
  private val cardReaders: MockCardreaders
) : ContactlessAndChipReaderManager {

  /**
   * Holds the state subscription. Once clear disposes it, RxJava disposes anything later added to
   * it at once.
   */
  private var disposables = CompositeDisposable()

  init {
    // Only MockReaderConnectedSmart readers change state here. A NoChange update with no readers
    // at all also counts as disconnected, and every other reason is ignored.
    disposables += cardReaders.cardreadersState.subscribe {
      when (val reason = it.updateReason) {
        is StateUpdateReason.CardreaderAdded -> {
          when (reason.addedCardreader) {
            is MockReaderConnectedSmart ->
              MockReader.ContactlessAndChipReader.setState(
                ContactlessState.CONNECTED,
              )
            else -> {
              /*NO_OP*/
            }
          }
        }
        is StateUpdateReason.CardreaderRemoved -> {
          when (reason.removedCardreader) {
            is MockReaderConnectedSmart ->
              MockReader.ContactlessAndChipReader.setState(
                ContactlessState.DISCONNECTED,
              )
            else -> {
              /*NO_OP*/
            }
          }
        }
        is StateUpdateReason.NoChange -> if (it.allCardreaders.isEmpty()) {
          MockReader.ContactlessAndChipReader.setState(ContactlessState.DISCONNECTED)
        }
        else -> {
          /*NO_OP*/
        }
      }
    }
  }

  override fun insert(
    reader: MockReader.ContactlessAndChipReader,
    card: MockCard
  ) {
    // Throws IllegalStateException when no BLE reader exists under this reader's hashCode key, for
    // example before connect.
    cardReaders.getBleReaderWith(reader.hashCode().toString())?.let {
      it.mockReaderCardMessenger.insertCard(card)
      MockReader.ContactlessAndChipReader.setCardInserted(true)
    } ?: throw IllegalStateException("Cannot insert card with non-existent reader")
  }

  override fun removeInsertedCard(reader: MockReader.ContactlessAndChipReader) {
    cardReaders.getBleReaderWith(reader.hashCode().toString())?.let {
      it.mockReaderCardMessenger.removeCard()
      // Unlike insert, removal also asks MockCardreaders to refresh after the change, before the
      // inserted flag is cleared.
      cardReaders.updateAfterInsertionChange()
      MockReader.ContactlessAndChipReader.setCardInserted(false)
    } ?: throw IllegalStateException("Cannot remove card with non-existent reader")
  }

  override fun tap(
    reader: MockReader.ContactlessAndChipReader,
    card: MockCard
  ) {
    cardReaders.getBleReaderWith(reader.hashCode().toString())?.let {
      // A tap only starts a contactless payment and sets no inserted flag.
      it.mockReaderCardMessenger.startContactlessPayment(card)
    } ?: throw IllegalStateException("Cannot tap card with non-existent reader")
  }

  override fun setDiscoverableReader(reader: MockReader.ContactlessAndChipReader) {
    cardReaders.addDiscoverableReader(
      CardreaderIdentifier.BleCardreaderIdentifier(
        reader.hashCode().toString(),
        "Contactless & Chip ${reader.hashCode()} (MOCK)"
      )
    )

    // Only marks the reader READY_TO_PAIR. CONNECTED comes later from the subscription, once a
    // smart reader is added.
    reader.setState(ContactlessState.READY_TO_PAIR)
  }

  /**
   * Builds the same identifier and display name as setDiscoverableReader, so the connection
   * targets the reader registered there.
   */
  override fun connect(reader: MockReader.ContactlessAndChipReader) =
    cardReaders.connectContactlessAndChip(
      CardreaderIdentifier.BleCardreaderIdentifier(
        reader.hashCode().toString(),
        "Contactless & Chip ${reader.hashCode()} (MOCK)"
      )
    )

  override fun disconnect(reader: MockReader.ContactlessAndChipReader): MockReaderPairingResult {
    val result = cardReaders.disconnectContactlessAndChip(
      CardreaderIdentifier.BleCardreaderIdentifier(
        reader.hashCode().toString(),
        "Contactless & Chip ${reader.hashCode()} (MOCK)"
      )
    )
    // Any non-Success result leaves the reader's state as it was.
    if (result is MockReaderPairingResult.Success) reader.setState(ContactlessState.DISCONNECTED)
    return result
  }

  override fun getContactlessAndChipReaders(): List<MockReader.ContactlessAndChipReader> {
    return listOf(
      MockReader.ContactlessAndChipReader,
    )
  }

  override fun clear() {
    // After this, the reader's state no longer follows cardreadersState.
    disposables.dispose()
  }
}

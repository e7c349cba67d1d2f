/*
 * Manages the single mock magstripe reader. Connect and disconnect go to MockCardreaders with the
 * reader's hashCode as an audio reader identifier, while swipes and payment-state callbacks go
 * through MockReaderSwipeBus. A cardreadersState subscription, started at construction, sets the
 * reader's MagstripeState to CONNECTED or DISCONNECTED as magstripe readers are added or removed.
 * clear disposes that subscription together with every payment callback subscription.
 */
package com.squareup.sdk.mobilepayments.mockreader.managers

import com.squareup.cardreaders.Cardreader
import com.squareup.cardreaders.CardreaderIdentifier
import com.squareup.cardreaders.Cardreaders.CardreadersState.StateUpdateReason
import com.squareup.sdk.mobilepayments.mockreader.card.MockCard
import com.squareup.sdk.mobilepayments.mockreader.readers.MagstripeState
import com.squareup.sdk.mobilepayments.mockreader.readers.MockCardreaders
import com.squareup.sdk.mobilepayments.mockreader.readers.MockReader
import com.squareup.sdk.mobilepayments.mockreader.readers.MockReaderPairingResult
import com.squareup.sdk.mobilepayments.mockreader.readers.MockReaderSwipeBus
import com.squareup.util.rx2.plusAssign

import dev.zacsweers.metro.AppScope
import dev.zacsweers.metro.Inject
import dev.zacsweers.metro.SingleIn

import io.reactivex.disposables.CompositeDisposable

@Inject
@SingleIn(AppScope::class)
class RealMagstripeReaderManager(
  private val cardReaders: MockCardreaders,
  private val swipeBus: MockReaderSwipeBus
) : MagstripeReaderManager {

  private var disposables = CompositeDisposable()

  init {
    // Only ConnectedMagstripe readers change state. A NoChange update with an empty reader list
    // also marks the reader disconnected.
    disposables += cardReaders.cardreadersState.subscribe {
      when (val reason = it.updateReason) {
        is StateUpdateReason.CardreaderAdded -> {
          when (reason.addedCardreader) {
            is Cardreader.Connected.ConnectedMagstripe -> {
              MockReader.MagstripeReader.setState(MagstripeState.CONNECTED)
            }
            else -> {
              /* NO OP */
            }
          }
        }
        is StateUpdateReason.CardreaderRemoved -> {
          when (reason.removedCardreader) {
            is Cardreader.Connected.ConnectedMagstripe -> {
              MockReader.MagstripeReader.setState(MagstripeState.DISCONNECTED)
            }
            else -> {
              /* NO OP */
            }
          }
        }
        is StateUpdateReason.NoChange -> if (it.allCardreaders.isEmpty()) {
          MockReader.MagstripeReader.setState(MagstripeState.DISCONNECTED)
        }
        else -> {
          /* NO OP */
        }
      }
    }
  }

  override fun swipe(
    reader: MockReader.MagstripeReader,
    card: MockCard
  ) {
    // The swipe goes straight to the bus, with no check here that the reader is connected.
    swipeBus.swipe(reader, card)
  }

  override fun connect(reader: MockReader.MagstripeReader) =
    cardReaders.connectMagstripe(
      CardreaderIdentifier.AudioCardreaderIdentifier(reader.hashCode().toString())
    )

  /**
   * The reader's state is not set here, whatever the result. It changes only through the
   * cardreadersState subscription.
   */
  override fun disconnect(reader: MockReader.MagstripeReader): MockReaderPairingResult {
    return cardReaders.disconnectMagstripe(
      CardreaderIdentifier.AudioCardreaderIdentifier(reader.hashCode().toString())
    )
  }

  override fun getMagstripeReaders(): List<MockReader.MagstripeReader> {
    return listOf(
      MockReader.MagstripeReader
    )
  }

  override fun addInPaymentCallback(callback: (Boolean) -> Unit) {
    // Each call adds another subscription, so every registered callback receives each isInPayment
    // value until clear. A callback added after clear is disposed at once.
    disposables += swipeBus.isInPayment().subscribe { callback(it) }
  }

  override fun clear() {
    disposables.dispose()
  }
}

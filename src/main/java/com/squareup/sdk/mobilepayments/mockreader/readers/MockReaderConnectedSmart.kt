package com.squareup.sdk.mobilepayments.mockreader.readers

import android.util.Log
import com.jakewharton.rxrelay2.PublishRelay
import com.squareup.cardreader.CardreaderType
import com.squareup.cardreaders.Cardreader
import com.squareup.cardreaders.CardreaderIdentifier
import com.squareup.cardreaders.CardreaderIdentifier.AudioCardreaderIdentifier
import com.squareup.cardreaders.CardreaderIdentifier.BleCardreaderIdentifier
import com.squareup.cardreaders.CardreaderMessenger
import com.squareup.cardreaders.CardreaderMessenger.CardEvent
import com.squareup.sdk.mobilepayments.mockreader.card.MockCard
import io.reactivex.Observable

/**
 * The connected mock contactless and chip reader.
 */
class MockReaderConnectedSmart(
  identifier: CardreaderIdentifier,
  cardreaderType: CardreaderType,
  dipperName: String,
  messenger: MockReaderCardMessenger
) : Cardreader.Connected.ConnectedSmart(identifier, cardreaderType, dipperName, messenger) {
  val mockReaderCardMessenger = messenger
}

/**
 * Passes the cards inserted into and tapped on its reader on to the SDK.
 */
class MockReaderCardMessenger(
  val deviceId: Int,
  val identifier: BleCardreaderIdentifier
) : CardreaderMessenger {
  private val events = PublishRelay.create<CardEvent>()

  override val cardEvents: Observable<CardEvent> = events

  fun insertCard(card: MockCard) = events.accept(CardEvent.CardInserted(card))

  fun removeCard() = events.accept(CardEvent.CardRemoved)

  fun startContactlessPayment(card: MockCard) = events.accept(CardEvent.CardTapped(card))

  /** A mock reader has no light: its blink shows in the log. */
  override fun blink() {
    Log.i("MockReader", "${identifier.name} blinks")
  }
}

/**
 * True if a reader with this identifier is in the list.
 */
internal fun findReaderWith(
  readers: List<Cardreader>,
  identifier: CardreaderIdentifier
): Boolean = readers.any { it.identifier == identifier }

internal fun toConnectedMagstripe(identifier: AudioCardreaderIdentifier) =
  Cardreader.Connected.ConnectedMagstripe(identifier)

/*
 * MockReaderManager looks up the two reader managers from the graph held by MockReaderSdkFactory
 * on every call. That graph must be initialized first, since reading the lateinit property earlier
 * throws. The contactless-and-chip interface lets the reader be given cards, made discoverable,
 * connected or disconnected. The magstripe interface lets it take swipes, connect, disconnect and
 * report payment state to callbacks. Connect and disconnect report through
 * MockReaderPairingResult.
 */
package com.squareup.sdk.mobilepayments.mockreader.managers

import com.squareup.sdk.mobilepayments.mockreader.card.MockCard
import com.squareup.sdk.mobilepayments.mockreader.factories.MockReaderSdkFactory
import com.squareup.sdk.mobilepayments.mockreader.readers.MockReader
import com.squareup.sdk.mobilepayments.mockreader.readers.MockReaderPairingResult

/**
 * Hands out the reader managers of the graph that MockReaderSdkFactory keeps.
 */
object MockReaderManager {
  /**
   * MobilePaymentsSdkBootstrapFactory calls this before each pairing scan to reach the contactless
   * readers.
   */
  fun getContactlessAndChipReaderManager(): ContactlessAndChipReaderManager =
    MockReaderSdkFactory.graph.contactlessAndChipReaderManager()

  fun getMagstripeReaderManager(): MagstripeReaderManager =
    MockReaderSdkFactory.graph.magstripeReaderManager()
}

interface ContactlessAndChipReaderManager {
  fun insert(reader: MockReader.ContactlessAndChipReader, card: MockCard)
  fun removeInsertedCard(reader: MockReader.ContactlessAndChipReader)
  fun tap(reader: MockReader.ContactlessAndChipReader, card: MockCard)
  /**
   * Makes the reader findable by a pairing scan; the bootstrap factory calls it for each reader
   * that is not CONNECTED.
   */
  fun setDiscoverableReader(reader: MockReader.ContactlessAndChipReader)
  fun connect(reader: MockReader.ContactlessAndChipReader): MockReaderPairingResult
  fun disconnect(reader: MockReader.ContactlessAndChipReader): MockReaderPairingResult
  fun getContactlessAndChipReaders(): List<MockReader.ContactlessAndChipReader>
  fun clear()
}

interface MagstripeReaderManager {
  fun swipe(reader: MockReader.MagstripeReader, card: MockCard)
  fun connect(reader: MockReader.MagstripeReader): MockReaderPairingResult
  fun disconnect(reader: MockReader.MagstripeReader): MockReaderPairingResult
  fun getMagstripeReaders(): List<MockReader.MagstripeReader>
  fun addInPaymentCallback(callback: (Boolean) -> Unit)
  fun clear()
}

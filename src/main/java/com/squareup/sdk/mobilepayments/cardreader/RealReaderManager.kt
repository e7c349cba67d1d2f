/*
 * Turns the Cardreaders state stream into the SDK's reader list. Each state update replaces the
 * connected relay, fires an ADDED or REMOVED event, and notifies entryMethodCallbacks when the
 * union of entry methods changes. cardsRead merges swipes from the swipe bus with insert and tap
 * events from whichever smart readers are connected at that moment, dropping removals. Only one
 * Pairing runs at a time, held in pairing, and every outcome passes through its end. That clears
 * the field and delivers the result once. ReaderInfo values are rebuilt from the Cardreader on
 * every read and never stored.
 */
package com.squareup.sdk.mobilepayments.cardreader

import com.jakewharton.rxrelay2.BehaviorRelay
import com.squareup.btscan.BtOperationResult
import com.squareup.cardreaders.Cardreader
import com.squareup.cardreaders.CardreaderIdentifier.BleCardreaderIdentifier
import com.squareup.cardreaders.CardreaderMessenger.CardEvent
import com.squareup.cardreaders.Cardreaders
import com.squareup.cardreaders.Cardreaders.CardreadersState.StateUpdateReason
import com.squareup.cardreaders.ReaderCard
import com.squareup.sdk.mobilepayments.authorization.AuthorizationManager
import com.squareup.sdk.mobilepayments.cardreader.ReaderChangedEvent.Change
import com.squareup.sdk.mobilepayments.core.Callback
import com.squareup.sdk.mobilepayments.core.CallbackList
import com.squareup.sdk.mobilepayments.core.CallbackReference
import com.squareup.sdk.mobilepayments.core.Result
import com.squareup.sdk.mobilepayments.core.failure
import com.squareup.sdk.mobilepayments.core.runOnMain
import com.squareup.wavpool.swipe.SwipeBus
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/**
 * The card readers that Cardreaders reports as connected, their pairing and the cards they read.
 */
internal class RealReaderManager(
  private val cardreaders: Cardreaders,
  private val swipeBus: SwipeBus,
  private val authorizationManager: AuthorizationManager,
  private val beforeDiscovery: () -> Unit
) : ReaderManager {
  /**
   * Starts with an empty list, so readers, forget and findSmart can read value!! before the first
   * state update arrives.
   */
  private val connected = BehaviorRelay.createDefault(emptyList<Cardreader>())
  private val readerCallbacks = CallbackList<ReaderChangedEvent>()
  private var pairing: Pairing? = null

  /** Each change of the connected readers' card entry methods. */
  val entryMethodCallbacks = CallbackList<Set<CardEntryMethod>>()

  /** Cards that the connected readers read, with how each was read. */
  val cardsRead: Observable<Pair<ReaderCard, CardEntryMethod>> = Observable.merge(
      swipeBus.swipes.map { it to CardEntryMethod.SWIPED },
      connected.switchMap { readers ->
        Observable.merge(readers.filterIsInstance<Cardreader.Connected.ConnectedSmart>()
            .map { it.messenger.cardEvents })
      }.flatMap { event ->
        when (event) {
          is CardEvent.CardInserted -> Observable.just(event.card to CardEntryMethod.EMV)
          is CardEvent.CardTapped -> Observable.just(event.card to CardEntryMethod.CONTACTLESS)
          // A removal yields no card. Only inserts and taps pass on, and switchMap drops the
          // messengers of readers that are no longer connected.
          CardEvent.CardRemoved -> Observable.empty()
        }
      })

  init {
    cardreaders.cardreadersState.subscribe { state ->
      val before = availableCardEntryMethods()
      // Replaced before readerChanged, so a reader callback that reads readers, as
      // ExampleActivity's does, already sees the added or removed reader.
      connected.accept(state.allCardreaders.toList())
      when (val reason = state.updateReason) {
        is StateUpdateReason.CardreaderAdded -> readerChanged(Change.ADDED, reason.addedCardreader)
        is StateUpdateReason.CardreaderRemoved -> readerChanged(Change.REMOVED, reason.removedCardreader)
        StateUpdateReason.NoChange -> Unit
      }
      val after = availableCardEntryMethods()
      // Computed before and after the update, so listeners hear only a real change. For example, a
      // second smart reader joining one already connected leaves {EMV, CONTACTLESS} unchanged and
      // notifies no one.
      if (after != before) entryMethodCallbacks.notify(after)
    }
  }

  /**
   * Recomputed from the relay on each read, so two reads on either side of a state update can
   * differ.
   */
  override val readers: List<ReaderInfo> get() = connected.value!!.map { it.toReaderInfo() }

  /**
   * Non-null only from just before Pairing.start until that pairing's end.
   */
  override val isPairingInProgress: Boolean get() = pairing != null

  override val tapToPaySettings = TapToPaySettings()

  override fun getReader(id: String): ReaderInfo? = readers.firstOrNull { it.id == id }

  override fun setReaderChangedCallback(callback: Callback<ReaderChangedEvent>): CallbackReference =
    readerCallbacks.add(callback)

  /**
   * Pairing is refused while unauthorized or while another pairing runs. The refusal is still
   * reported through the callback, and the returned handle's stop reports ALREADY_COMPLETE.
   */
  override fun pairReader(callback: Callback<Result<Boolean, PairingErrorCode>>): PairingHandle {
    val refusal = when {
      !authorizationManager.getAuthorizationState().isAuthorized -> PairingErrorCode.NOT_AUTHORIZED
      pairing != null -> PairingErrorCode.BLUETOOTH_ALREADY_SCANNING
      else -> null
    }
    if (refusal != null) {
      runOnMain { callback.onResult(failure(refusal, "Pairing refused: $refusal")) }
      return object : PairingHandle {
        override fun stop() = PairingHandle.StopResult.ALREADY_COMPLETE
      }
    }
    // Set before start, because start can end synchronously when discovery fails, and end ignores
    // a Pairing that is not the current one.
    return Pairing(callback).also {
      pairing = it
      it.start()
    }
  }

  override fun blink(reader: ReaderInfo) {
    // Only a connected smart reader with the blinkable flag gets the message; a magstripe reader
    // has no messenger to ask.
    if (reader.isBlinkable) findSmart(reader)?.messenger?.blink()
  }

  /**
   * Only readers with a BLE identifier can be forgotten; an unknown id or an audio reader is
   * ignored.
   */
  override fun forget(reader: ReaderInfo) {
    (connected.value!!.firstOrNull { it.toReaderInfo().id == reader.id }?.identifier
        as? BleCardreaderIdentifier)?.let { cardreaders.forget(it) }
  }

  /**
   * Attempts no reconnection; it only reports whether the id is among the connected readers.
   */
  override fun retryConnection(reader: ReaderInfo): RetryConnectionResult =
    if (getReader(reader.id) == null) {
      RetryConnectionResult.READER_NOT_FOUND
    } else {
      RetryConnectionResult.READER_ALREADY_READY
    }

  /** Tells the readers whether a payment waits for a card. */
  fun setPaymentWaiting(waiting: Boolean) = swipeBus.setPaymentWaiting(waiting)

  /**
   * The union over all readers: a magstripe reader adds SWIPED and a smart reader adds EMV and
   * CONTACTLESS, so one of each gives all three, and no readers gives an empty set.
   */
  fun availableCardEntryMethods(): Set<CardEntryMethod> =
    readers.flatMapTo(mutableSetOf()) { it.supportedCardEntryMethods }

  private fun findSmart(reader: ReaderInfo) = connected.value!!
      .filterIsInstance<Cardreader.Connected.ConnectedSmart>()
      .firstOrNull { it.toReaderInfo().id == reader.id }

  private fun readerChanged(change: Change, cardreader: Cardreader) {
    val info = cardreader.toReaderInfo()
    // The serial number is the smart reader's dipperName, and null for a magstripe reader.
    readerCallbacks.notify(ReaderChangedEvent(change, info, info.serialNumber))
  }

  /**
   * Any smart reader counts as a Bluetooth contactless-and-chip reader, and anything else as an
   * audio magstripe reader. The id is the BLE address when there is one, else the identifier's
   * name. Status is always Ready, and battery and firmware are null.
   */
  private fun Cardreader.toReaderInfo(): ReaderInfo {
    val smart = this as? Cardreader.Connected.ConnectedSmart
    return ReaderInfo(
        id = (identifier as? BleCardreaderIdentifier)?.address ?: identifier.name,
        model = if (smart != null) ReaderInfo.Model.CONTACTLESS_AND_CHIP else ReaderInfo.Model.MAGSTRIPE,
        status = ReaderInfo.Status.Ready,
        serialNumber = smart?.dipperName,
        name = identifier.name,
        connectionType =
          if (smart != null) ReaderInfo.ConnectionType.BLUETOOTH else ReaderInfo.ConnectionType.AUDIO,
        batteryStatus = null,
        firmwareVersion = null,
        firmwarePercent = null,
        supportedCardEntryMethods =
          if (smart != null) setOf(CardEntryMethod.EMV, CardEntryMethod.CONTACTLESS)
          else setOf(CardEntryMethod.SWIPED))
  }

  /** One pairing: discovers readers and connects the first one found, until it ends or stops. */
  private inner class Pairing(
    private val callback: Callback<Result<Boolean, PairingErrorCode>>
  ) : PairingHandle {
    /**
     * Kept so that stop can dispose the pending discovery subscription.
     */
    private var scan: Disposable? = null

    /**
     * Runs the hook first, so in sandbox the mock readers are discoverable before the scan begins.
     */
    fun start() {
      beforeDiscovery()
      // Waits for the first non-empty discovery list and connects its first reader. An error ends
      // with UNKNOWN_ERROR, and completion with nothing found ends with TIMEOUT.
      when (val discovery = cardreaders.discoverBleCardreaders(ReaderManager.PAIRING_TIMEOUT_MILLIS)) {
        is BtOperationResult.Success -> scan = discovery.value
            .filter { it.isNotEmpty() }
            .firstElement()
            .subscribe(
                { found -> runOnMain { connect(found.first()) } },
                { runOnMain { end(failure(PairingErrorCode.UNKNOWN_ERROR, "Discovery failed: $it")) } },
                { runOnMain { end(failure(PairingErrorCode.TIMEOUT, "No reader found in time.")) } })
        is BtOperationResult.Failed ->
          end(failure(PairingErrorCode.BLUETOOTH_ALREADY_SCANNING, "A scan is already running."))
      }
    }

    private fun connect(reader: BleCardreaderIdentifier) {
      // Drops a discovery result that arrives after this pairing was stopped or ended.
      if (pairing !== this) return
      end(when (cardreaders.connect(reader)) {
        is BtOperationResult.Success -> Result.Success(true)
        is BtOperationResult.Failed -> failure(PairingErrorCode.BOND_FAILED, "Could not connect ${reader.name}.")
      })
    }

    override fun stop(): PairingHandle.StopResult {
      // A stop after end, or a second stop, changes nothing and reports ALREADY_COMPLETE.
      if (pairing !== this) return PairingHandle.StopResult.ALREADY_COMPLETE
      scan?.dispose()
      cardreaders.cancelBleDiscovery()
      // A stopped pairing reports the TIMEOUT code, the same as a scan that found nothing.
      end(failure(PairingErrorCode.TIMEOUT, "Pairing was stopped."))
      return PairingHandle.StopResult.STOPPED
    }

    /**
     * The single exit for every outcome; the identity check delivers at most one result per
     * Pairing.
     */
    private fun end(result: Result<Boolean, PairingErrorCode>) {
      if (pairing !== this) return
      // Cleared before the callback, so the callback can start a new pairing without getting
      // BLUETOOTH_ALREADY_SCANNING.
      pairing = null
      runOnMain { callback.onResult(result) }
    }
  }
}

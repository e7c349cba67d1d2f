package com.squareup.sdk.mobilepayments.mockreader.readers

import com.jakewharton.rxrelay2.BehaviorRelay
import com.squareup.btscan.BtOperationResult
import com.squareup.cardreader.CardreaderType
import com.squareup.cardreaders.Cardreader
import com.squareup.cardreaders.CardreaderIdentifier
import com.squareup.cardreaders.CardreaderIdentifier.AudioCardreaderIdentifier
import com.squareup.cardreaders.CardreaderIdentifier.BleCardreaderIdentifier
import com.squareup.cardreaders.CardreaderIdentifier.TcpCardreaderIdentifier
import com.squareup.cardreaders.CardreaderInitParameters
import com.squareup.cardreaders.Cardreaders
import com.squareup.cardreaders.Cardreaders.CardreadersState
import com.squareup.cardreaders.Cardreaders.InitializationStatus
import com.squareup.cardreaders.FeatureFlagNotifier
import com.squareup.cardreaders.PairingState
import com.squareup.cdx.storeandforward.CardreadersStoreAndForwardSettingsProvider
import com.squareup.payment.OfflineModeMonitor
import com.squareup.util.stub
import dev.zacsweers.metro.AppScope
import dev.zacsweers.metro.Inject
import dev.zacsweers.metro.SingleIn
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import org.threeten.bp.LocalTime

@SingleIn(AppScope::class)
class MockCardreaders
/**
 * delayTimeMs sets how long scan results are held back before subscribers see them.
 */
constructor(
  private val delayTimeMs: Int,
  override var paymentVolumePercent: Int = 0,
  override var firmwareUpdateLocalTime: LocalTime? = null,
  override var reducedChargingMode: Boolean? = null
) : Cardreaders {

  // The injected path uses the 2000 ms default delay.
  @Inject
  constructor() : this(DEFAULT_DELAY_TIME_MS)

  // All connect and disconnect paths share this list and pass it into each emitted state;
  // addBleReader does no duplicate check, so callers check findReaderWith first.
  private val listOfConnectedReaders = mutableListOf<Cardreader>()
  // A second reader registered under an existing name replaces the first one.
  private val discoverableReaders = mutableMapOf<String, BleCardreaderIdentifier>()

  // The relay starts with a value, so the non-null assertion in currentCardreadersState always
  // holds.
  private val cardreadersStateRelay =
    BehaviorRelay.createDefault(
      CardreadersState(listOfConnectedReaders, CardreadersState.StateUpdateReason.NoChange)
    )

  // Holds the latest discoverable snapshot and replays it to each new scan subscriber.
  private val fakeBleScanRelay = BehaviorRelay.createDefault(emptyList<BleCardreaderIdentifier>())

  override val cardreadersState: Observable<CardreadersState> = cardreadersStateRelay

  override val currentCardreadersState: CardreadersState
    get() = cardreadersStateRelay.value!!

  override fun initialize(params: CardreaderInitParameters) {}

  override fun isInitialized(): Boolean = true

  override fun retrySecureSession(cardreader: CardreaderIdentifier?) {}

  override fun destroy() {
    // Only the connected list and scan relay are reset; discoverableReaders keeps its entries, so
    // a later discovery emits them again.
    cardreadersStateRelay.accept(CardreadersState(emptyList(), CardreadersState.StateUpdateReason.NoChange))
    fakeBleScanRelay.accept(emptyList())
    listOfConnectedReaders.clear()
  }

  // The scan stream is shifted by delayTimeMs, and timeout completes it with no items if nothing
  // arrives in time. With the 2000 ms default and timeoutMillis of 1000, the stream completes
  // empty. The trailing also pushes the current discoverable snapshot after the stream is built.
  override fun discoverBleCardreaders(
    timeoutMillis: Int
  ): BtOperationResult<Observable<List<BleCardreaderIdentifier>>> =
    BtOperationResult.Success(
      fakeBleScanRelay
        .delay(delayTimeMs.toLong(), TimeUnit.MILLISECONDS)
        .timeout(timeoutMillis.toLong(), TimeUnit.MILLISECONDS, Observable.empty())
    )
      .also { fakeBleScanRelay.accept(valuesToList(discoverableReaders)) }

  override fun cancelBleDiscovery() {}

  override fun connect(
    cardreader: BleCardreaderIdentifier
  ): BtOperationResult<Observable<PairingState>> {

    // The reader is looked up by name, so connect only succeeds for readers added through
    // addDiscoverableReader. Unknown names and already-connected readers both get AlreadyRunning.
    // The caller's identifier, not the stored one, is what gets connected.
    discoverableReaders[cardreader.name]?.let { discoverableReader ->
      // Check the cardreaders to see if reader is already connected
      val alreadyConnected = findReaderWith(listOfConnectedReaders, discoverableReader)
      // If the reader is not yet paired:
      if (!alreadyConnected) {
        // Remove from discoverableReaders map()
        discoverableReaders.remove(discoverableReader.name)
        // Emit updated discoverableReaders
        fakeBleScanRelay.accept(valuesToList(discoverableReaders))
        // Add the reader
        addBleReader(cardreader)
        // Return Success(Observable.just(PairingState.Connected)
        return BtOperationResult.Success(Observable.just<PairingState>(PairingState.Connected))
      } else {
        return BtOperationResult.Failed.AlreadyRunning
      }
    } ?: run {
      return BtOperationResult.Failed.AlreadyRunning
    }
  }

  override fun forget(cardreader: BleCardreaderIdentifier) {
    // Matches by name and removes only the first match. When nothing matches, no state is emitted.
    listOfConnectedReaders.firstOrNull { it.identifier.name == cardreader.name }
      ?.let { cardReader ->
        listOfConnectedReaders.remove(cardReader)
        cardreadersStateRelay.accept(
          CardreadersState(
            listOfConnectedReaders, CardreadersState.StateUpdateReason.CardreaderRemoved(cardReader)
          )
        )
      }
    // Nothing to do as it's not connected to begin with.
  }

  override fun reboot(cardreader: BleCardreaderIdentifier) {}

  // Each read builds a new Observable with fixed parameters, and these ignore the constructor's
  // paymentVolumePercent and firmwareUpdateLocalTime.
  override val initializationState: Observable<InitializationStatus>
    get() = Observable.just(
      InitializationStatus.Initialized(
        CardreaderInitParameters(
          discoveredBleReaders = ::emptyMap,
          supportedMasks = ::emptyMap,
          paymentVolumePercent = 0,
          firmwareUpdateRangeStartInSeconds = 0,
          firmwareUpdateLocalTime = null,
          merchantToken = "merchant",
          getOverlaySetting = true,
          storeAndForwardSettingsSource = object : CardreadersStoreAndForwardSettingsProvider by stub<CardreadersStoreAndForwardSettingsProvider>() {},
          offlineModeMonitor = { object : OfflineModeMonitor by stub<OfflineModeMonitor>() {} },
          featureFlagNotifier = { object : FeatureFlagNotifier by stub<FeatureFlagNotifier>() {} }
        )
      )
    )

  fun connectMagstripe(cardreaderIdentifier: AudioCardreaderIdentifier):
      MockReaderPairingResult {

    // Unlike BLE connect, magstripe readers skip the discovery map entirely.
    return if (!findReaderWith(listOfConnectedReaders, cardreaderIdentifier)) {
      val magstripeCardReader = toConnectedMagstripe(cardreaderIdentifier)
      listOfConnectedReaders.add(magstripeCardReader)
      cardreadersStateRelay.accept(
        CardreadersState(
          listOfConnectedReaders, CardreadersState.StateUpdateReason.CardreaderAdded(magstripeCardReader)
        )
      )
      MockReaderPairingResult.Success
    } else {
      MockReaderPairingResult.Failure.ReaderAlreadyConnected
    }
  }

  fun disconnectMagstripe(cardreaderIdentifier: AudioCardreaderIdentifier): MockReaderPairingResult {
    return if (findReaderWith(listOfConnectedReaders, cardreaderIdentifier)) {
      // A fresh reader is built, and removal is by equality, so it only takes out the stored entry
      // if toConnectedMagstripe's result compares equal to it.
      val magstripeCardReader = toConnectedMagstripe(cardreaderIdentifier)
      listOfConnectedReaders.remove(magstripeCardReader)
      cardreadersStateRelay.accept(
        CardreadersState(
          listOfConnectedReaders, CardreadersState.StateUpdateReason.CardreaderRemoved(magstripeCardReader)
        )
      )
      MockReaderPairingResult.Success
    } else {
      MockReaderPairingResult.Failure.NoSuchReaderFound
    }
  }

  fun disconnectContactlessAndChip(cardreaderIdentifier: BleCardreaderIdentifier): MockReaderPairingResult {
    return if (findReaderWith(listOfConnectedReaders, cardreaderIdentifier)) {
      // forget matches by name, while the check above goes through findReaderWith.
      forget(cardreaderIdentifier)
      MockReaderPairingResult.Success
    } else {
      MockReaderPairingResult.Failure.NoSuchReaderFound
    }
  }

  fun connectContactlessAndChip(cardreaderIdentifier: BleCardreaderIdentifier): MockReaderPairingResult {
    // Connects directly without touching discoverableReaders, so the reader can still appear in
    // later scans.
    return if (!findReaderWith(listOfConnectedReaders, cardreaderIdentifier)) {
      addBleReader(cardreaderIdentifier)
      MockReaderPairingResult.Success
    } else {
      MockReaderPairingResult.Failure.ReaderAlreadyConnected
    }
  }

  fun addDiscoverableReader(cardreaderIdentifier: BleCardreaderIdentifier) {
    discoverableReaders.put(cardreaderIdentifier.name, cardreaderIdentifier)
  }

  private fun addBleReader(identifier: BleCardreaderIdentifier) {
    // The address must parse as an Int, or toInt throws. For example, address "7" gives deviceId 7
    // and dipperName "7 MOCK".
    val connectedMockReader =
      MockReaderCardMessenger(
        deviceId = identifier.address.toInt(), identifier = identifier
      ).run {
        MockReaderConnectedSmart(
          identifier = identifier,
          cardreaderType = CardreaderType.R12,
          dipperName = String.format(MOCK_READER_NAME_FORMAT, identifier.address),
          messenger = this
        )
      }
    listOfConnectedReaders.add(connectedMockReader)
    cardreadersStateRelay.accept(
      CardreadersState(
        listOfConnectedReaders,
        CardreadersState.StateUpdateReason.CardreaderAdded(connectedMockReader)
      )
    )
  }

  // Re-emits the same list with NoChange so subscribers re-read reader state without any reader
  // being added or removed.
  fun updateAfterInsertionChange() {
    cardreadersStateRelay.accept(
      CardreadersState(listOfConnectedReaders, CardreadersState.StateUpdateReason.NoChange)
    )
  }

  override fun updateReaderName(
    cardreader: BleCardreaderIdentifier,
    name: String
  ) = true

  override fun connectTcpReader(cardreader: TcpCardreaderIdentifier) {
    // NOP
  }

  override fun disconnectTcpReader(cardreader: TcpCardreaderIdentifier) {
    // NOP
  }

  override fun connectAllReaders() {
    // NOP
  }

  override fun disconnectAllReaders() {
    // NOP
  }

  override fun disconnect(cardreader: BleCardreaderIdentifier) {
    // Callers must use forget or disconnectContactlessAndChip instead; this always throws.
    throw IllegalStateException("Deprecated method disconnect() should not be used in MPSDK")
  }

  // Looks up by BLE address, unlike forget, which uses the name; non-BLE readers never match.
  fun getBleReaderWith(id: String): MockReaderConnectedSmart? = listOfConnectedReaders
    .firstOrNull { (it.identifier as? BleCardreaderIdentifier)?.address == id } as MockReaderConnectedSmart?

  companion object {
    // The address is substituted into the placeholder to form the mock dipper name.
    const val MOCK_READER_NAME_FORMAT = "%s MOCK"
    const val DEFAULT_DELAY_TIME_MS: Int = 2000
  }
}

/**
 * Copies the map's values into a new list in the map's iteration order, so an emitted scan list
 * does not change when the map changes later.
 */
internal fun valuesToList(
  discoverableReaders: MutableMap<String, BleCardreaderIdentifier>
): MutableList<BleCardreaderIdentifier> =
  mutableListOf<BleCardreaderIdentifier>().apply { discoverableReaders.values.forEach { add(it) } }

// Stand-in for the maker's card-reader library (com.squareup.cardreaders), which is not served:
// only the members that the SDK and the mock reader call, written from those callers.
package com.squareup.cardreaders

import com.squareup.btscan.BtOperationResult
import com.squareup.cardreader.CardreaderType
import com.squareup.cardreaders.CardreaderIdentifier.BleCardreaderIdentifier
import com.squareup.cardreaders.CardreaderIdentifier.TcpCardreaderIdentifier
import com.squareup.cdx.storeandforward.CardreadersStoreAndForwardSettingsProvider
import com.squareup.payment.OfflineModeMonitor
import io.reactivex.Observable
import org.threeten.bp.LocalTime

/** The card readers that a device knows, their connections and the state they report. */
interface Cardreaders {
  var paymentVolumePercent: Int
  var firmwareUpdateLocalTime: LocalTime?
  var reducedChargingMode: Boolean?
  val cardreadersState: Observable<CardreadersState>
  val currentCardreadersState: CardreadersState
  val initializationState: Observable<InitializationStatus>

  fun initialize(params: CardreaderInitParameters)
  fun isInitialized(): Boolean
  fun retrySecureSession(cardreader: CardreaderIdentifier?)
  fun destroy()
  fun discoverBleCardreaders(
    timeoutMillis: Int
  ): BtOperationResult<Observable<List<BleCardreaderIdentifier>>>
  fun cancelBleDiscovery()
  fun connect(cardreader: BleCardreaderIdentifier): BtOperationResult<Observable<PairingState>>
  fun forget(cardreader: BleCardreaderIdentifier)
  fun reboot(cardreader: BleCardreaderIdentifier)
  fun updateReaderName(cardreader: BleCardreaderIdentifier, name: String): Boolean
  fun connectTcpReader(cardreader: TcpCardreaderIdentifier)
  fun disconnectTcpReader(cardreader: TcpCardreaderIdentifier)
  fun connectAllReaders()
  fun disconnectAllReaders()
  fun disconnect(cardreader: BleCardreaderIdentifier)

  /** Every connected reader, and what changed to give this list. */
  class CardreadersState(
    val allCardreaders: List<Cardreader>,
    val updateReason: StateUpdateReason
  ) {
    sealed class StateUpdateReason {
      object NoChange : StateUpdateReason()
      data class CardreaderAdded(val addedCardreader: Cardreader) : StateUpdateReason()
      data class CardreaderRemoved(val removedCardreader: Cardreader) : StateUpdateReason()
    }
  }

  sealed class InitializationStatus {
    data class Initialized(val params: CardreaderInitParameters) : InitializationStatus()
  }
}

/** A reader the device knows. */
interface Cardreader {
  val identifier: CardreaderIdentifier

  interface Connected : Cardreader {
    /** A magstripe reader: its swipes come through the SwipeBus. */
    data class ConnectedMagstripe(override val identifier: CardreaderIdentifier) : Connected

    /** A chip and contactless reader, reached through its messenger. */
    open class ConnectedSmart(
      override val identifier: CardreaderIdentifier,
      val cardreaderType: CardreaderType,
      val dipperName: String,
      val messenger: CardreaderMessenger
    ) : Connected
  }
}

/** What a smart reader tells the SDK about cards, and what the SDK can ask of it. */
interface CardreaderMessenger {
  /** Cards inserted, tapped or removed, in the order the reader reads them. */
  val cardEvents: Observable<CardEvent>

  /** Asks the reader to blink, so that a person can tell which one it is. */
  fun blink()

  sealed class CardEvent {
    data class CardInserted(val card: ReaderCard) : CardEvent()
    data class CardTapped(val card: ReaderCard) : CardEvent()
    object CardRemoved : CardEvent()
  }
}

/** A card as a reader reads it: brand name, last digits, and whether the issuer approves a charge. */
interface ReaderCard {
  val brandName: String
  val lastFourDigits: String
  val issuerApproves: Boolean
}

sealed class CardreaderIdentifier {
  abstract val name: String

  data class BleCardreaderIdentifier(val address: String, override val name: String) :
    CardreaderIdentifier()

  data class AudioCardreaderIdentifier(override val name: String) : CardreaderIdentifier()

  data class TcpCardreaderIdentifier(val host: String, override val name: String) :
    CardreaderIdentifier()
}

class CardreaderInitParameters(
  val discoveredBleReaders: () -> Map<String, BleCardreaderIdentifier>,
  val supportedMasks: () -> Map<String, Int>,
  val paymentVolumePercent: Int,
  val firmwareUpdateRangeStartInSeconds: Int,
  val firmwareUpdateLocalTime: LocalTime?,
  val merchantToken: String,
  val getOverlaySetting: Boolean,
  val storeAndForwardSettingsSource: CardreadersStoreAndForwardSettingsProvider,
  val offlineModeMonitor: () -> OfflineModeMonitor,
  val featureFlagNotifier: () -> FeatureFlagNotifier
)

interface FeatureFlagNotifier

sealed class PairingState {
  object Connected : PairingState()
}

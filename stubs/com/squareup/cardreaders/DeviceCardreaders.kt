// Stand-in for the card-reader hardware, a device that is not rebuilt: outside the sandbox the SDK
// runs over this, which finds no reader, connects none and reports none.
package com.squareup.cardreaders

import com.squareup.btscan.BtOperationResult
import com.squareup.cardreaders.CardreaderIdentifier.BleCardreaderIdentifier
import com.squareup.cardreaders.CardreaderIdentifier.TcpCardreaderIdentifier
import com.squareup.cardreaders.Cardreaders.CardreadersState
import com.squareup.cardreaders.Cardreaders.InitializationStatus
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import org.threeten.bp.LocalTime

class DeviceCardreaders : Cardreaders {
  override var paymentVolumePercent = 0
  override var firmwareUpdateLocalTime: LocalTime? = null
  override var reducedChargingMode: Boolean? = null
  override val currentCardreadersState =
    CardreadersState(emptyList(), CardreadersState.StateUpdateReason.NoChange)
  override val cardreadersState: Observable<CardreadersState> = Observable.just(currentCardreadersState)
  override val initializationState: Observable<InitializationStatus> = Observable.never()

  override fun initialize(params: CardreaderInitParameters) {}
  override fun isInitialized() = false
  override fun retrySecureSession(cardreader: CardreaderIdentifier?) {}
  override fun destroy() {}

  /** The scan runs for its whole time and finds nothing. */
  override fun discoverBleCardreaders(timeoutMillis: Int) =
    BtOperationResult.Success(
      Observable.timer(timeoutMillis.toLong(), TimeUnit.MILLISECONDS)
        .flatMap { Observable.empty<List<BleCardreaderIdentifier>>() }
    )

  override fun cancelBleDiscovery() {}
  override fun connect(cardreader: BleCardreaderIdentifier) = BtOperationResult.Failed.AlreadyRunning
  override fun forget(cardreader: BleCardreaderIdentifier) {}
  override fun reboot(cardreader: BleCardreaderIdentifier) {}
  override fun updateReaderName(cardreader: BleCardreaderIdentifier, name: String) = false
  override fun connectTcpReader(cardreader: TcpCardreaderIdentifier) {}
  override fun disconnectTcpReader(cardreader: TcpCardreaderIdentifier) {}
  override fun connectAllReaders() {}
  override fun disconnectAllReaders() {}
  override fun disconnect(cardreader: BleCardreaderIdentifier) {}
}

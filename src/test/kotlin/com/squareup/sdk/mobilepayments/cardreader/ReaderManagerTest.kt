/*
 * Checks how the SDK's reader manager reports the two mock readers: their info, change events and
 * entry methods, pairing, forgetting, retrying and blinking. Mock readers are connected through
 * MockReaderManager and observed through MobilePaymentsSdk.readerManager(). Pairing waits on
 * RxJava's computation scheduler, which is replaced by a TestScheduler, so virtual time only moves
 * when the test calls advanceTimeBy. The getters are re-read on each use because startSdk replaces
 * the SDK singletons.
 */
package com.squareup.sdk.mobilepayments.cardreader

import com.squareup.sdk.mobilepayments.Captured
import com.squareup.sdk.mobilepayments.MobilePaymentsSdk
import com.squareup.sdk.mobilepayments.authorize
import com.squareup.sdk.mobilepayments.core.Result
import com.squareup.sdk.mobilepayments.idle
import com.squareup.sdk.mobilepayments.mockreader.managers.MockReaderManager
import com.squareup.sdk.mobilepayments.mockreader.readers.ContactlessState
import com.squareup.sdk.mobilepayments.mockreader.readers.MockReader
import com.squareup.sdk.mobilepayments.mockreader.ui.internal.FloatingMenuItem.Item.ContactlessItem
import com.squareup.sdk.mobilepayments.mockreader.ui.internal.FloatingViewModel
import com.squareup.sdk.mobilepayments.startSdk
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ReaderManagerTest {
  /**
   * Virtual clock for every computation-scheduler task, including the pairing delay and the
   * pairing timeout.
   */
  private val scheduler = TestScheduler()
  private val readers get() = MobilePaymentsSdk.readerManager()
  private val magstripe get() = MockReaderManager.getMagstripeReaderManager()
  private val contactless get() = MockReaderManager.getContactlessAndChipReaderManager()

  @Before fun setUp() {
    // The handler is installed before startSdk, so any work the SDK schedules while starting
    // already runs on the test clock; tearDown resets the handler so later test classes get real
    // schedulers.
    RxJavaPlugins.setComputationSchedulerHandler { scheduler }
    startSdk()
  }

  @After fun tearDown() = RxJavaPlugins.reset()

  @Test fun mockReadersShowAsReadersWithEventsAndEntryMethods() {
    val events = Captured<ReaderChangedEvent>()
    val methods = Captured<Set<CardEntryMethod>>()
    readers.setReaderChangedCallback(events)
    MobilePaymentsSdk.paymentManager().setAvailableCardEntryMethodChangedCallback(methods)

    magstripe.connect(MockReader.MagstripeReader)
    contactless.connect(MockReader.ContactlessAndChipReader)
    // Readers are listed in connection order, so the magstripe reader comes first and the
    // contactless reader second.
    val (swiper, smart) = readers.readers
    assertEquals(ReaderInfo.Model.MAGSTRIPE, swiper.model)
    assertEquals(ReaderInfo.ConnectionType.AUDIO, swiper.connectionType)
    assertEquals(ReaderInfo.Model.CONTACTLESS_AND_CHIP, smart.model)
    assertEquals(ReaderInfo.ConnectionType.BLUETOOTH, smart.connectionType)
    assertEquals(setOf(CardEntryMethod.EMV, CardEntryMethod.CONTACTLESS), smart.supportedCardEntryMethods)
    assertEquals(ReaderInfo.Status.Ready, smart.status)
    assertTrue(smart.name.contains("MOCK") && smart.serialNumber!!.contains("MOCK"))
    assertEquals(smart, readers.getReader(smart.id))
    assertNull(readers.getReader("no-such-reader"))
    // With both readers connected, the available entry methods equal every CardEntryMethod entry.
    assertEquals(CardEntryMethod.entries.toSet(), MobilePaymentsSdk.paymentManager().getAvailableCardEntryMethods())

    magstripe.disconnect(MockReader.MagstripeReader)
    assertEquals(listOf(smart), readers.readers)
    // One event per connect and one for the disconnect; the REMOVED event carries the swiper's
    // info as it was before removal.
    assertEquals(
        listOf(ReaderChangedEvent.Change.ADDED, ReaderChangedEvent.Change.ADDED, ReaderChangedEvent.Change.REMOVED),
        events.values.map { it.change })
    assertEquals(swiper, events.values.last().reader)
    // The entry-method callback fires after each change: SWIPED alone, then every method, then
    // only the contactless reader's EMV and CONTACTLESS.
    assertEquals(
        listOf(setOf(CardEntryMethod.SWIPED), CardEntryMethod.entries.toSet(),
            setOf(CardEntryMethod.EMV, CardEntryMethod.CONTACTLESS)),
        methods.values)
  }

  @Test fun pairingConnectsTheMockContactlessReader() {
    authorize()
    val result = Captured<Result<Boolean, PairingErrorCode>>()
    val handle = readers.pairReader(result)
    // Starting to pair puts the mock contactless reader into READY_TO_PAIR until the virtual clock
    // moves on.
    assertTrue(readers.isPairingInProgress)
    assertEquals(ContactlessState.READY_TO_PAIR, MockReader.ContactlessAndChipReader.state)

    val second = Captured<Result<Boolean, PairingErrorCode>>()
    // While a pairing is running, a second request fails at once with BLUETOOTH_ALREADY_SCANNING
    // and leaves the first pairing running.
    readers.pairReader(second)
    idle()
    assertEquals(PairingErrorCode.BLUETOOTH_ALREADY_SCANNING, (second.value as Result.Failure).errorCode)

    // Two virtual seconds are enough for the mock pairing to finish, which is far less than the
    // pairing timeout used below.
    scheduler.advanceTimeBy(2, TimeUnit.SECONDS)
    idle()
    assertEquals(true, (result.value as Result.Success).value)
    assertFalse(readers.isPairingInProgress)
    assertEquals(ContactlessState.CONNECTED, MockReader.ContactlessAndChipReader.state)
    assertEquals(ReaderInfo.Model.CONTACTLESS_AND_CHIP, readers.readers.single().model)
    // Once pairing has finished, stop reports ALREADY_COMPLETE and does not disturb the reader.
    assertEquals(PairingHandle.StopResult.ALREADY_COMPLETE, handle.stop())

    // Pairing again finds no new reader and leaves the connected one, and its menu, as they were.
    assertEquals(PairingHandle.StopResult.STOPPED, readers.pairReader {}.stop())
    idle()
    assertEquals(ContactlessState.CONNECTED, MockReader.ContactlessAndChipReader.state)
    assertEquals(ReaderInfo.Model.CONTACTLESS_AND_CHIP, readers.readers.single().model)
    val menu = FloatingViewModel(readers, MobilePaymentsSdk.authorizationManager(), contactless, magstripe)
    // A new menu model built after the second pairing still offers the insert and tap items, so
    // the connected reader was not replaced.
    assertTrue(menu.menuItems.value!!.containsAll(listOf(ContactlessItem.InsertCard, ContactlessItem.TapCard)))
    menu.clear()
  }

  @Test fun pairingIsStoppedRefusedOrTimesOut() {
    val unauthorized = Captured<Result<Boolean, PairingErrorCode>>()
    // No idle is needed before the assertion: the unauthorized pairing fails before the call
    // returns.
    readers.pairReader(unauthorized)
    assertEquals(PairingErrorCode.NOT_AUTHORIZED, (unauthorized.value as Result.Failure).errorCode)

    authorize()
    val stopped = Captured<Result<Boolean, PairingErrorCode>>()
    val handle = readers.pairReader(stopped)
    // The first stop ends the pairing and the second finds it already over. The stopped pairing's
    // callback only gets TIMEOUT after the looper is drained.
    assertEquals(PairingHandle.StopResult.STOPPED, handle.stop())
    assertEquals(PairingHandle.StopResult.ALREADY_COMPLETE, handle.stop())
    idle()
    assertEquals(PairingErrorCode.TIMEOUT, (stopped.value as Result.Failure).errorCode)
    assertTrue(readers.readers.isEmpty())

    // Outside the sandbox the hardware stand-in finds no reader: the pairing times out.
    startSdk("sq0idp-production-app")
    authorize()
    val timedOut = Captured<Result<Boolean, PairingErrorCode>>()
    MobilePaymentsSdk.readerManager().pairReader(timedOut)
    // The clock is advanced by exactly PAIRING_TIMEOUT_MILLIS, which is enough to fire the
    // timeout.
    scheduler.advanceTimeBy(ReaderManager.PAIRING_TIMEOUT_MILLIS.toLong(), TimeUnit.MILLISECONDS)
    idle()
    assertEquals(PairingErrorCode.TIMEOUT, (timedOut.value as Result.Failure).errorCode)
  }

  @Test fun forgetRetryAndBlink() {
    magstripe.connect(MockReader.MagstripeReader)
    contactless.connect(MockReader.ContactlessAndChipReader)
    val (swiper, smart) = readers.readers
    // retryConnection on a reader that is already Ready returns READER_ALREADY_READY and does
    // nothing else.
    assertEquals(RetryConnectionResult.READER_ALREADY_READY, readers.retryConnection(smart))

    readers.blink(smart)
    // Blinking a mock reader writes exactly one log line under the tag MockReader.
    assertTrue(ShadowLog.getLogsForTag("MockReader").single().msg.contains("blinks"))

    // Forgetting the smart reader also disconnects the mock, so a retry afterwards returns
    // READER_NOT_FOUND.
    readers.forget(smart)
    assertEquals(listOf(swiper), readers.readers)
    assertEquals(ContactlessState.DISCONNECTED, MockReader.ContactlessAndChipReader.state)
    assertEquals(RetryConnectionResult.READER_NOT_FOUND, readers.retryConnection(smart))
  }
}

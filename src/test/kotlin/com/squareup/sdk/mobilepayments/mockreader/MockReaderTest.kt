/*
 * Drives the mock-reader floating menu through FloatingViewModel and checks how its items change
 * the mock readers and the SDK's card-reader graph. Setup authorizes and builds a
 * MockReaderProvider over MockReaderSdkFactory.graph, so the test reads the same cardreaders and
 * swipe bus the menu drives. Menu selections change the mock reader states; the graph then lists
 * the connected readers, and cards only reach the SDK's swipe bus while a payment waits. The last
 * test shows the real floater and dialog in an activity and taps their rows.
 */
package com.squareup.sdk.mobilepayments.mockreader

import android.app.Activity
import android.app.Application
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.cardreaders.CardreaderMessenger.CardEvent
import com.squareup.cardreaders.ReaderCard
import com.squareup.sdk.mobilepayments.MobilePaymentsSdk
import com.squareup.sdk.mobilepayments.authorize
import com.squareup.sdk.mobilepayments.environment.MockReaderProvider
import com.squareup.sdk.mobilepayments.idle
import com.squareup.sdk.mobilepayments.mockreader.card.MockCard
import com.squareup.sdk.mobilepayments.mockreader.factories.MockReaderSdkFactory
import com.squareup.sdk.mobilepayments.mockreader.readers.ContactlessState
import com.squareup.sdk.mobilepayments.mockreader.ui.MockReaderUI
import com.squareup.sdk.mobilepayments.mockreader.ui.internal.FloatingView
import com.squareup.sdk.mobilepayments.startSdk
import org.robolectric.shadows.ShadowDialog
import com.squareup.sdk.mobilepayments.mockreader.managers.MockReaderManager
import com.squareup.sdk.mobilepayments.mockreader.readers.MagstripeState
import com.squareup.sdk.mobilepayments.mockreader.readers.MockCardreaders
import com.squareup.sdk.mobilepayments.mockreader.readers.MockReader
import com.squareup.sdk.mobilepayments.mockreader.readers.MockReaderConnectedSmart
import com.squareup.sdk.mobilepayments.mockreader.ui.R
import com.squareup.sdk.mobilepayments.mockreader.ui.internal.FloatingMenuItem
import com.squareup.sdk.mobilepayments.mockreader.ui.internal.FloatingMenuItem.Item.ContactlessItem
import com.squareup.sdk.mobilepayments.mockreader.ui.internal.FloatingMenuItem.Item.MagstripeItem
import com.squareup.sdk.mobilepayments.mockreader.ui.internal.FloatingViewModel
import com.squareup.sdk.mobilepayments.mockreader.ui.internal.MockReaderMenu
import com.squareup.sdk.mobilepayments.payment.Card
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class MockReaderTest {
  private lateinit var application: Application
  private lateinit var provider: MockReaderProvider
  private lateinit var model: FloatingViewModel

  @Before fun setUp() {
    application = startSdk()
    authorize()
    val graph = MockReaderSdkFactory.graph
    // The object simply delegates to the graph, so cardreaders and swipe events the menu produces
    // can be observed here.
    provider = object : MockReaderProvider {
      override fun provideCardreaders() = graph.cardreaders()
      override fun provideSwipeBus() = graph.swipeBus()
    }
    model = FloatingViewModel(
        MobilePaymentsSdk.readerManager(), MobilePaymentsSdk.authorizationManager(),
        MockReaderManager.getContactlessAndChipReaderManager(),
        MockReaderManager.getMagstripeReaderManager())
  }

  /**
   * Clearing the model ends whatever it observes, so a model from one test does not react to the
   * next.
   */
  @After fun tearDown() = model.clear()

  @Test fun providerBuildsOneGraphPerInstance() {
    // Each RealMockReaderProvider builds its own graph once and then keeps returning it, while two
    // providers never share cardreaders or swipe buses.
    val first = RealMockReaderProvider(application, "2.6.0")
    assertTrue(first.provideCardreaders() is MockCardreaders)
    assertSame(first.provideCardreaders(), first.provideCardreaders())
    // The magstripe manager is a singleton, unlike the per-provider graph.
    assertSame(MockReaderManager.getMagstripeReaderManager(), MockReaderManager.getMagstripeReaderManager())
    val other = RealMockReaderProvider(application, "2.6.0")
    assertNotSame(first.provideCardreaders(), other.provideCardreaders())
    assertNotSame(first.provideSwipeBus(), other.provideSwipeBus())
    // The version string "2.6" is rejected with IllegalStateException while "2.6.0" is accepted.
    assertThrows(IllegalStateException::class.java) { RealMockReaderProvider(application, "2.6") }
  }

  @Test fun menuConnectsAndRemovesEachReader() {
    val cardreaders = provider.provideCardreaders()
    model.onItemSelected(MagstripeItem.Connect)
    assertEquals(MagstripeState.CONNECTED, MockReader.MagstripeReader.state)
    // Connecting the magstripe reader adds exactly one cardreader to the graph, and the menu swaps
    // Connect for Swipe and Remove.
    assertEquals(1, cardreaders.currentCardreadersState.allCardreaders.size)
    assertTrue(items().containsAll(listOf(MagstripeItem.Swipe, MagstripeItem.Remove, ContactlessItem.Connect)))

    model.onItemSelected(ContactlessItem.Connect)
    assertEquals(ContactlessState.CONNECTED, MockReader.ContactlessAndChipReader.state)
    assertTrue(items().containsAll(listOf(ContactlessItem.InsertCard, ContactlessItem.TapCard)))

    model.onItemSelected(MagstripeItem.Remove)
    assertEquals(MagstripeState.DISCONNECTED, MockReader.MagstripeReader.state)
    // Only the contactless reader is connected: its section goes first.
    assertEquals(FloatingMenuItem.Header.ContactlessHeader, items().first())

    model.onItemSelected(ContactlessItem.Remove)
    assertEquals(ContactlessState.DISCONNECTED, MockReader.ContactlessAndChipReader.state)
    assertTrue(cardreaders.currentCardreadersState.allCardreaders.isEmpty())
    // With no reader connected the menu falls back to its three starting items: both Connect items
    // and the payment-details entry.
    assertEquals(
        listOf(MagstripeItem.Connect, ContactlessItem.Connect, FloatingMenuItem.Item.PaymentDetailsMenuItem),
        items())
  }

  @Test fun cardsReachTheSdkOnlyWhileAPaymentWaits() {
    val swipes = provider.provideSwipeBus().swipes.test()
    model.onItemSelected(MagstripeItem.Connect)
    // With no payment waiting, the swipe is dropped before it reaches the swipe bus.
    model.onItemSelected(MagstripeItem.Swipe)
    swipes.assertNoValues()

    provider.provideSwipeBus().setPaymentWaiting(true)
    // Marking a payment as waiting also switches the menu model to activated.
    assertTrue(model.isActivated.value!!)
    model.onItemSelected(MagstripeItem.Swipe)
    swipes.assertValueCount(1)

    model.onItemSelected(ContactlessItem.Connect)
    val smart = provider.provideCardreaders().currentCardreadersState.allCardreaders
        .filterIsInstance<MockReaderConnectedSmart>().single()
    // Card events are read from the messenger of the single connected smart reader in the graph.
    val events = smart.messenger.cardEvents.test()
    model.onItemSelected(ContactlessItem.InsertCard)
    assertTrue(MockReader.ContactlessAndChipReader.cardInserted)
    assertTrue(items().contains(ContactlessItem.RemoveCard))
    model.onItemSelected(ContactlessItem.RemoveCard)
    assertFalse(MockReader.ContactlessAndChipReader.cardInserted)
    model.onItemSelected(ContactlessItem.TapCard)
    // Insert, remove and tap arrive in that order as three card events: CardInserted, CardRemoved
    // and CardTapped.
    assertEquals(3, events.valueCount())
    assertTrue(events.values()[0] is CardEvent.CardInserted)
    assertEquals(CardEvent.CardRemoved, events.values()[1])
    assertTrue(events.values()[2] is CardEvent.CardTapped)
  }

  @Test fun cardBrandAndBehaviourSelectionAndBackNavigation() {
    val swipes = provider.provideSwipeBus().swipes.test()
    model.onItemSelected(FloatingMenuItem.Item.PaymentDetailsMenuItem)
    assertEquals(FloatingMenuItem.Header.PaymentDetailsHeader, items().first())

    model.onItemSelected(FloatingMenuItem.PreviewSelectedItem.CardBrand)
    val brands = items().filterIsInstance<FloatingMenuItem.SelectableItem>()
    // The brand list has eight selectable rows, and Visa is selected before any choice is made.
    // Choosing JCB returns to the payment-details page.
    assertEquals(8, brands.size)
    assertEquals(R.string.mpsdk_visa, brands.single { it.isSelected }.label)
    model.onItemSelected(brands.single { it.label == R.string.mpsdk_jcb })
    assertEquals(FloatingMenuItem.Header.PaymentDetailsHeader, items().first())

    model.onItemSelected(FloatingMenuItem.PreviewSelectedItem.PaymentBehavior)
    val behaviours = items().filterIsInstance<FloatingMenuItem.SelectableItem>()
    // There are two behaviours and the first is selected by default; choosing the second later
    // makes the swiped card's issuer decline.
    assertEquals(listOf(true, false), behaviours.map { it.isSelected })
    model.onItemSelected(behaviours[1])

    model.onItemSelected(FloatingMenuItem.PreviewSelectedItem.CardBrand)
    // Back goes one page at a time: brand list to payment details, then to the main menu. At the
    // top level onBackPressed returns false.
    assertTrue(model.onBackPressed())
    assertEquals(FloatingMenuItem.Header.PaymentDetailsHeader, items().first())
    assertTrue(model.onBackPressed())
    assertEquals(MagstripeItem.Connect, items().first())
    assertFalse(model.onBackPressed())

    model.onItemSelected(MagstripeItem.Connect)
    provider.provideSwipeBus().setPaymentWaiting(true)
    model.onItemSelected(MagstripeItem.Swipe)
    val card: ReaderCard = swipes.values().single()
    // The swiped card carries both earlier choices: brand JCB and issuerApproves false.
    assertEquals(Card.Brand.JCB, (card as MockCard).brand)
    assertFalse(card.issuerApproves)
  }

  /**
   * A 1000dp-tall screen lets the RecyclerView lay out every row, because childCount only counts
   * the rows it has laid out.
   */
  @Config(qualifiers = "h1000dp")
  @Test fun floaterOpensTheMenuAndItsRowsFollowTheReaders() {
    MockReaderUI.show()
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
    // MockReaderUI.show adds the floater as the last child of the activity's content view.
    val floater = content.getChildAt(content.childCount - 1) as FloatingView
    floater.performClick()
    idle()
    val menu = ShadowDialog.getLatestDialog() as MockReaderMenu
    val list = menu.findViewById<RecyclerView>(R.id.floater_menu_list)!!
    // The three starting rows: both Connect items and the payment-details entry.
    assertEquals(3, list.childCount)
    // Each tap changes the rows; the next frame recycles the old ones.
    fun tap(label: Int) {
      val text = activity.getString(label)
      (0 until list.childCount).map(list::getChildAt).first { (it as? TextView)?.text == text }.performClick()
      idle()
    }
    tap(R.string.mpsdk_connect_magstripe)
    assertEquals(MagstripeState.CONNECTED, MockReader.MagstripeReader.state)
    tap(R.string.mpsdk_connect_contactless)
    // With both readers connected the menu has ten rows.
    assertEquals(10, list.childCount)
    // With both readers connected, the magstripe section comes first, so its Remove row is the
    // first match and the magstripe reader is disconnected.
    tap(R.string.mpsdk_remove_reader)
    assertEquals(MagstripeState.DISCONNECTED, MockReader.MagstripeReader.state)
    assertEquals(8, list.childCount)
    menu.dismiss()
    MockReaderUI.hide()
    // hide detaches the floater from the activity's view tree.
    assertEquals(null, floater.parent)
  }

  /**
   * menuItems is read directly, and the non-null assertion relies on the model always having
   * published a value by then.
   */
  private fun items() = model.menuItems.value!!
}

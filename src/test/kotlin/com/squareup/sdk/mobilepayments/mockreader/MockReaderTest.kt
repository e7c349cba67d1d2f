package com.squareup.sdk.mobilepayments.mockreader

import android.app.Activity
import android.app.Application
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.squareup.cardreaders.CardreaderMessenger.CardEvent
import com.squareup.cardreaders.ReaderCard
import com.squareup.sdk.mobilepayments.authorization.AuthorizationManager
import com.squareup.sdk.mobilepayments.authorization.AuthorizationState
import com.squareup.sdk.mobilepayments.cardreader.ReaderManager
import com.squareup.sdk.mobilepayments.mockreader.card.MockCard
import com.squareup.sdk.mobilepayments.mockreader.managers.MockReaderManager
import com.squareup.sdk.mobilepayments.mockreader.readers.ContactlessState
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
import java.lang.reflect.Proxy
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
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MockReaderTest {
  private val application = RuntimeEnvironment.getApplication()
  private lateinit var provider: RealMockReaderProvider
  private lateinit var model: FloatingViewModel

  @Before fun setUp() {
    provider = RealMockReaderProvider(application, "2.6.0")
    model = FloatingViewModel(
        fake<ReaderManager>(), authorizedManager(),
        MockReaderManager.getContactlessAndChipReaderManager(),
        MockReaderManager.getMagstripeReaderManager())
  }

  @After fun tearDown() {
    model.clear()
    MockReader.MagstripeReader.setState(MagstripeState.DISCONNECTED)
    MockReader.ContactlessAndChipReader.setState(ContactlessState.DISCONNECTED)
    MockReader.ContactlessAndChipReader.setCardInserted(false)
  }

  @Test fun providerBuildsOneGraphPerInstance() {
    assertTrue(provider.provideCardreaders() is MockCardreaders)
    assertSame(provider.provideCardreaders(), provider.provideCardreaders())
    assertSame(MockReaderManager.getMagstripeReaderManager(), MockReaderManager.getMagstripeReaderManager())
    val other = RealMockReaderProvider(application, "2.6.0")
    assertNotSame(provider.provideCardreaders(), other.provideCardreaders())
    assertNotSame(provider.provideSwipeBus(), other.provideSwipeBus())
    assertThrows(IllegalStateException::class.java) { RealMockReaderProvider(application, "2.6") }
  }

  @Test fun menuConnectsAndRemovesEachReader() {
    val cardreaders = provider.provideCardreaders()
    model.onItemSelected(MagstripeItem.Connect)
    assertEquals(MagstripeState.CONNECTED, MockReader.MagstripeReader.state)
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
    assertEquals(
        listOf(MagstripeItem.Connect, ContactlessItem.Connect, FloatingMenuItem.Item.PaymentDetailsMenuItem),
        items())
  }

  @Test fun cardsReachTheSdkOnlyWhileAPaymentWaits() {
    val swipes = provider.provideSwipeBus().swipes.test()
    model.onItemSelected(MagstripeItem.Connect)
    model.onItemSelected(MagstripeItem.Swipe)
    swipes.assertNoValues()

    provider.provideSwipeBus().setPaymentWaiting(true)
    assertTrue(model.isActivated.value!!)
    model.onItemSelected(MagstripeItem.Swipe)
    swipes.assertValueCount(1)

    model.onItemSelected(ContactlessItem.Connect)
    val smart = provider.provideCardreaders().currentCardreadersState.allCardreaders
        .filterIsInstance<MockReaderConnectedSmart>().single()
    val events = smart.messenger.cardEvents.test()
    model.onItemSelected(ContactlessItem.InsertCard)
    assertTrue(MockReader.ContactlessAndChipReader.cardInserted)
    assertTrue(items().contains(ContactlessItem.RemoveCard))
    model.onItemSelected(ContactlessItem.RemoveCard)
    assertFalse(MockReader.ContactlessAndChipReader.cardInserted)
    model.onItemSelected(ContactlessItem.TapCard)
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
    assertEquals(8, brands.size)
    assertEquals(R.string.mpsdk_visa, brands.single { it.isSelected }.label)
    model.onItemSelected(brands.single { it.label == R.string.mpsdk_jcb })
    assertEquals(FloatingMenuItem.Header.PaymentDetailsHeader, items().first())

    model.onItemSelected(FloatingMenuItem.PreviewSelectedItem.PaymentBehavior)
    val behaviours = items().filterIsInstance<FloatingMenuItem.SelectableItem>()
    assertEquals(listOf(true, false), behaviours.map { it.isSelected })
    model.onItemSelected(behaviours[1])

    model.onItemSelected(FloatingMenuItem.PreviewSelectedItem.CardBrand)
    assertTrue(model.onBackPressed())
    assertEquals(FloatingMenuItem.Header.PaymentDetailsHeader, items().first())
    assertTrue(model.onBackPressed())
    assertEquals(MagstripeItem.Connect, items().first())
    assertFalse(model.onBackPressed())

    model.onItemSelected(MagstripeItem.Connect)
    provider.provideSwipeBus().setPaymentWaiting(true)
    model.onItemSelected(MagstripeItem.Swipe)
    val card: ReaderCard = swipes.values().single()
    assertEquals(Card.Brand.JCB, (card as MockCard).brand)
    assertFalse(card.issuerApproves)
  }

  @Test fun menuShowsItemsInItsList() {
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val menu = MockReaderMenu(activity, model)
    menu.show()
    ShadowLooper.idleMainLooper()
    val list = menu.findViewById<RecyclerView>(R.id.floater_menu_list)!!
    list.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
    list.layout(0, 0, 1000, 2000)
    assertEquals(3, list.adapter!!.itemCount)
    list.getChildAt(0).performClick()
    assertEquals(MagstripeState.CONNECTED, MockReader.MagstripeReader.state)
    assertEquals(items().size, list.adapter!!.itemCount)
    menu.dismiss()
  }

  private fun items() = model.menuItems.value!!

  private fun authorizedManager(): AuthorizationManager = fake { name ->
    if (name == "getAuthorizationState") AuthorizationState.newAuthorizedState() else null
  }

  private inline fun <reified T> fake(noinline answer: (String) -> Any? = { null }): T =
      Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ ->
        answer(method.name)
      } as T
}

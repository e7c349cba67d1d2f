/*
 * Drives a floating mock-reader menu. It builds the item list for one of four screens and
 * publishes it through a relay. It turns item taps into connect, disconnect, swipe, insert and tap
 * calls on the magstripe and contactless managers, and it remembers the card brand and payment
 * behaviour used to build each mock card. The current screen decides what a selectable item or a
 * back press means, so every change of screen goes through goToScreen, which records the screen
 * before rendering it. The activation flag comes from the magstripe manager's in-payment callback
 * and gates every card action.
 */
package com.squareup.sdk.mobilepayments.mockreader.ui.internal

import com.jakewharton.rxrelay2.BehaviorRelay
import com.squareup.sdk.mobilepayments.authorization.AuthorizationManager
import com.squareup.sdk.mobilepayments.cardreader.ReaderManager
import com.squareup.sdk.mobilepayments.mockreader.card.MockCard
import com.squareup.sdk.mobilepayments.mockreader.card.MockCardBehavior
import com.squareup.sdk.mobilepayments.mockreader.managers.ContactlessAndChipReaderManager
import com.squareup.sdk.mobilepayments.mockreader.managers.MagstripeReaderManager
import com.squareup.sdk.mobilepayments.mockreader.readers.ContactlessState
import com.squareup.sdk.mobilepayments.mockreader.readers.MagstripeState
import com.squareup.sdk.mobilepayments.mockreader.readers.MockReader
import com.squareup.sdk.mobilepayments.mockreader.readers.MockReader.ContactlessAndChipReader
import com.squareup.sdk.mobilepayments.mockreader.readers.MockReader.MagstripeReader
import com.squareup.sdk.mobilepayments.mockreader.ui.R
import com.squareup.sdk.mobilepayments.payment.Card.Brand

/**
 * Reader actions go to the two mock managers, and the authorization manager is consulted only by
 * canShowMenu.
 */
internal class FloatingViewModel(
    sdkReaderManager: ReaderManager,
    private val sdkAuthorizationManager: AuthorizationManager,
    private val contactlessReaderManager: ContactlessAndChipReaderManager,
    private val magstripeReaderManager: MagstripeReaderManager
) {
    /**
     * A percentage-based position of the floater.
     *
     * Both x and y must lie within -2..2.
     */
    data class PercentPosition(val x: Float, val y: Float) {
        /**
         * NaN fails this range test too, so a position with a NaN coordinate throws
         * IllegalArgumentException at construction.
         */
        init {
            require(x in -2.0..2.0 && y in -2.0..2.0)
        }
    }

    // We only support one magstripe and one contactless mock readers at the time.
    private val magstripeReader = magstripeReaderManager.getMagstripeReaders().first()
    /**
     * This lookup and the magstripe one above run during construction. An empty reader list makes
     * first() throw NoSuchElementException, so both managers must already hold their readers.
     */
    private val contactlessReader = contactlessReaderManager.getContactlessAndChipReaders().first()

    /**
     * Read by onItemSelected and onBackPressed to interpret input; assigned only inside
     * goToScreen.
     */
    private var currentScreen: Screen = Screen.MAIN_SCREEN

    /**
     * Together with paymentBehaviour, this sets the MockCard built for each swipe, insert or tap.
     * Both change only from the selection screens.
     */
    private var cardBrandSelected = Brand.VISA
    private var paymentBehaviour: MockCardBehavior = MockCardBehavior.Success

    /**
     * BehaviorRelay replays the latest list to each new subscriber. The empty default is replaced
     * during init by the main-screen list.
     */
    val menuItems = BehaviorRelay.createDefault<List<FloatingMenuItem>>(emptyList())
    /**
     * Starts false and follows the magstripe manager's in-payment callback. While it is false,
     * swipe, insert and tap taps are ignored.
     */
    val isActivated = BehaviorRelay.createDefault(false)

    /**
     * Any value assigned here has already passed PercentPosition's range check.
     */
    var floaterPosition = PercentPosition(0f, 0f)

    /**
     * Property initializers and init blocks run in declaration order, so the readers and both
     * relays already exist here. Moving this block above them would make resetMenu read
     * uninitialized fields.
     */
    init {
        resetMenu()
        magstripeReaderManager.addInPaymentCallback { activated ->
            isActivated.accept(activated)
        }
    }

    /**
     * Re-evaluated on every read, so it tracks the authorization state at the moment of the check.
     */
    val canShowMenu get() = sdkAuthorizationManager.getAuthorizationState().isAuthorized

    fun onItemSelected(menuItem: FloatingMenuItem) {
        when (menuItem) {
            // Magstripe section
            FloatingMenuItem.Item.MagstripeItem.Connect -> {
                magstripeReaderManager.connect(MagstripeReader)
                resetMenu()
            }
            FloatingMenuItem.Item.MagstripeItem.Remove -> {
                magstripeReaderManager.disconnect(MagstripeReader)
                resetMenu()
            }
            FloatingMenuItem.Item.MagstripeItem.Swipe -> {
                // value is nullable on the relay, so comparing with true treats a missing value as
                // inactive. A swipe leaves the menu unchanged.
                if (isActivated.value == true) {
                    magstripeReaderManager.swipe(MagstripeReader, MockCard(paymentBehaviour, cardBrandSelected))
                }
            }

            // Contactless section
            FloatingMenuItem.Item.ContactlessItem.Connect -> {
                contactlessReaderManager.connect(ContactlessAndChipReader)
                resetMenu()
            }
            FloatingMenuItem.Item.ContactlessItem.Remove -> {
                contactlessReaderManager.disconnect(ContactlessAndChipReader)
                resetMenu()
            }
            // The menu is rebuilt only after a real insert, because the contactless section then
            // shows RemoveCard in place of InsertCard and TapCard.
            FloatingMenuItem.Item.ContactlessItem.InsertCard -> {
                if (isActivated.value == true) {
                    contactlessReaderManager.insert(ContactlessAndChipReader, MockCard(paymentBehaviour, cardBrandSelected))
                    resetMenu()
                }
            }
            FloatingMenuItem.Item.ContactlessItem.RemoveCard -> {
                contactlessReaderManager.removeInsertedCard(ContactlessAndChipReader)
                resetMenu()
            }
            // A tap does not change cardInserted, so no rebuild is needed.
            FloatingMenuItem.Item.ContactlessItem.TapCard -> {
                if (isActivated.value == true) {
                    contactlessReaderManager.tap(ContactlessAndChipReader, MockCard(paymentBehaviour, cardBrandSelected))
                }
            }

            // Card and payment section
            FloatingMenuItem.Item.PaymentDetailsMenuItem -> goToScreen(Screen.PAYMENT_DETAILS)
            FloatingMenuItem.PreviewSelectedItem.CardBrand -> goToScreen(Screen.CARD_BRANDS_SELECTION)
            FloatingMenuItem.PreviewSelectedItem.PaymentBehavior -> goToScreen(Screen.PAYMENT_BEHAVIOR_SELECTION)

            // Inside of selecting submenu sections
            is FloatingMenuItem.SelectableItem -> when (currentScreen) {
                Screen.PAYMENT_BEHAVIOR_SELECTION -> {
                    when (menuItem.id) {
                        PAYMENT_SUCCESSFUL_MENU_ID -> paymentBehaviour = MockCardBehavior.Success
                        PAYMENT_DECLINED_MENU_ID -> paymentBehaviour = MockCardBehavior.Failure.CardDeclined
                    }
                    goToScreen(Screen.PAYMENT_DETAILS)
                }
                Screen.CARD_BRANDS_SELECTION -> {
                    when (menuItem.id) {
                        VISA_MENU_ID -> cardBrandSelected = Brand.VISA
                        MASTERCARD_MENU_ID -> cardBrandSelected = Brand.MASTERCARD
                        AMERICAN_EXPRESS_MENU_ID -> cardBrandSelected = Brand.AMERICAN_EXPRESS
                        DISCOVER_MENU_ID -> cardBrandSelected = Brand.DISCOVER
                        DISCOVER_DINER_MENU_ID -> cardBrandSelected = Brand.DISCOVER_DINERS
                        JCB_MENU_ID -> cardBrandSelected = Brand.JCB
                        CHINA_UNIONPAY_MENU_ID -> cardBrandSelected = Brand.CHINA_UNIONPAY
                        SQUARE_GIFTCARD_MENU_ID -> cardBrandSelected = Brand.SQUARE_GIFT_CARD
                        INTERAC_MENU_ID -> cardBrandSelected = Brand.INTERAC
                        SQUARE_CAPITAL_CARD_MENU_ID -> cardBrandSelected = Brand.SQUARE_CAPITAL_CARD
                    }
                    goToScreen(Screen.PAYMENT_DETAILS)
                }
                else -> { /* do nothing */ }
            }

            // Headers, dividers and items without an action here.
            FloatingMenuItem.Header.ContactlessHeader,
            FloatingMenuItem.Header.MagstripeHeader,
            FloatingMenuItem.Header.PaymentDetailsHeader,
            FloatingMenuItem.Header.CardBrandHeader,
            FloatingMenuItem.Header.PaymentBehaviorHeader,
            FloatingMenuItem.Item.ContactlessItem.Pair,
            FloatingMenuItem.Item.ContactlessItem.StopPairing,
            FloatingMenuItem.Divider -> Unit
        }
    }

    // return true if back press is handled
    fun onBackPressed(): Boolean {
        // Back moves from a selection screen to payment details, then to the main screen. At the
        // main screen it returns false so the caller can handle the press.
        return when (currentScreen) {
            Screen.CARD_BRANDS_SELECTION, Screen.PAYMENT_BEHAVIOR_SELECTION -> {
                goToScreen(Screen.PAYMENT_DETAILS)
                true
            }
            Screen.PAYMENT_DETAILS -> {
                goToScreen(Screen.MAIN_SCREEN)
                true
            }
            Screen.MAIN_SCREEN -> {
                false
            }
        }
    }

    /**
     * The screen is stored before rendering, so later taps on the new list are read against the
     * new screen.
     */
    private fun goToScreen(screen: Screen) {
        currentScreen = screen
        when (currentScreen) {
            Screen.CARD_BRANDS_SELECTION -> showCardBrands()
            Screen.PAYMENT_BEHAVIOR_SELECTION -> showPaymentBehavior()
            Screen.PAYMENT_DETAILS -> showPaymentDetails()
            Screen.MAIN_SCREEN -> showMainScreen()
        }
    }

    /**
     * Section order depends on connection state. With neither reader connected, the items are
     * magstripe, contactless, then payment details, with no dividers. With only contactless
     * connected, contactless comes first. In every other case, magstripe comes first, and dividers
     * separate the sections.
     */
    private fun showMainScreen() = createMenuList {
        if (!magstripeReader.isConnected() && !contactlessReader.isConnected()) {
            it.addMagstripeSection()
            it.addContactlessSection()
            it.addPaymentDetailsSection()
        } else if (!magstripeReader.isConnected() && contactlessReader.isConnected()) {
            it.addContactlessSection()
            it.add(FloatingMenuItem.Divider)
            it.addMagstripeSection()
            it.add(FloatingMenuItem.Divider)
            it.addPaymentDetailsSection()
        } else {
            it.addMagstripeSection()
            it.add(FloatingMenuItem.Divider)
            it.addContactlessSection()
            it.add(FloatingMenuItem.Divider)
            it.addPaymentDetailsSection()
        }
    }

    /**
     * A connected reader gets a header plus Swipe and Remove. Otherwise only Connect is offered.
     */
    private fun MutableList<FloatingMenuItem>.addMagstripeSection() {
        if (magstripeReader.isConnected()) {
            add(FloatingMenuItem.Header.MagstripeHeader)
            add(FloatingMenuItem.Item.MagstripeItem.Swipe)
            add(FloatingMenuItem.Item.MagstripeItem.Remove)
        } else {
            add(FloatingMenuItem.Item.MagstripeItem.Connect)
        }
    }

    /**
     * While a card is inserted, only RemoveCard is offered in place of InsertCard and TapCard.
     * Remove is listed in both cases.
     */
    private fun MutableList<FloatingMenuItem>.addContactlessSection() {
        if (contactlessReader.isConnected()) {
            add(FloatingMenuItem.Header.ContactlessHeader)
            if (contactlessReader.cardInserted) {
                add(FloatingMenuItem.Item.ContactlessItem.RemoveCard)
            } else {
                add(FloatingMenuItem.Item.ContactlessItem.InsertCard)
                add(FloatingMenuItem.Item.ContactlessItem.TapCard)
            }
            add(FloatingMenuItem.Item.ContactlessItem.Remove)
        } else {
            add(FloatingMenuItem.Item.ContactlessItem.Connect)
        }
    }

    private fun MutableList<FloatingMenuItem>.addPaymentDetailsSection() =
        add(FloatingMenuItem.Item.PaymentDetailsMenuItem)

    /**
     * Only the exact CONNECTED state counts as connected. Any other state shows the Connect item.
     */
    private fun MockReader.MagstripeReader.isConnected() = state == MagstripeState.CONNECTED
    private fun MockReader.ContactlessAndChipReader.isConnected() = state == ContactlessState.CONNECTED

    /**
     * Both preview items open their selection screens through onItemSelected.
     */
    private fun showPaymentDetails() = createMenuList {
        it.add(FloatingMenuItem.Header.PaymentDetailsHeader)
        it.add(FloatingMenuItem.PreviewSelectedItem.CardBrand)
        it.add(FloatingMenuItem.Divider)
        it.add(FloatingMenuItem.PreviewSelectedItem.PaymentBehavior)
    }

    /**
     * Each row's checked flag compares its brand with cardBrandSelected, so at most one row is
     * checked. When the selected brand is not listed here, none is checked.
     */
    private fun showCardBrands() = createMenuList {
        it.add(FloatingMenuItem.Header.CardBrandHeader)
        it.add(FloatingMenuItem.SelectableItem(R.string.mpsdk_visa, cardBrandSelected == Brand.VISA, VISA_MENU_ID))
        it.add(FloatingMenuItem.SelectableItem(R.string.mpsdk_mastercard, cardBrandSelected == Brand.MASTERCARD, MASTERCARD_MENU_ID))
        it.add(FloatingMenuItem.SelectableItem(R.string.mpsdk_american_express, cardBrandSelected == Brand.AMERICAN_EXPRESS, AMERICAN_EXPRESS_MENU_ID))
        it.add(FloatingMenuItem.SelectableItem(R.string.mpsdk_discover, cardBrandSelected == Brand.DISCOVER, DISCOVER_MENU_ID))
        it.add(FloatingMenuItem.SelectableItem(R.string.mpsdk_discover_diner, cardBrandSelected == Brand.DISCOVER_DINERS, DISCOVER_DINER_MENU_ID))
        it.add(FloatingMenuItem.SelectableItem(R.string.mpsdk_jcb, cardBrandSelected == Brand.JCB, JCB_MENU_ID))
        it.add(FloatingMenuItem.SelectableItem(R.string.mpsdk_unionpay_international, cardBrandSelected == Brand.CHINA_UNIONPAY, CHINA_UNIONPAY_MENU_ID))
        it.add(FloatingMenuItem.SelectableItem(R.string.mpsdk_square_gift_card, cardBrandSelected == Brand.SQUARE_GIFT_CARD, SQUARE_GIFTCARD_MENU_ID))
    }

    private fun showPaymentBehavior() = createMenuList {
        it.add(FloatingMenuItem.Header.PaymentBehaviorHeader)
        it.add(FloatingMenuItem.SelectableItem(R.string.mpsdk_card_approve, paymentBehaviour == MockCardBehavior.Success, PAYMENT_SUCCESSFUL_MENU_ID))
        // The decline row is checked for any behaviour other than Success, so the two rows are
        // never both checked or both unchecked.
        it.add(FloatingMenuItem.SelectableItem(R.string.mpsdk_card_decline, paymentBehaviour != MockCardBehavior.Success, PAYMENT_DECLINED_MENU_ID))
    }

    // region Helpers
    private fun createMenuList(action: (MutableList<FloatingMenuItem>) -> Unit) {
        // A fresh list is built and published on every render. Subscribers always receive a new
        // instance, and this method never touches it after accept.
        val list = mutableListOf<FloatingMenuItem>()
        action(list)
        menuItems.accept(list)
    }

    fun clear() {
        // Delegates to both managers. The menu is not rebuilt here.
        magstripeReaderManager.clear()
        contactlessReaderManager.clear()
    }

    /**
     * Rebuilds the main screen from the readers' current states. It is also the way to refresh the
     * menu after reader state changes from outside.
     */
    fun resetMenu() = goToScreen(Screen.MAIN_SCREEN)

    private enum class Screen {
        MAIN_SCREEN,

        // Submenu
        PAYMENT_DETAILS,

        // Selecting
        CARD_BRANDS_SELECTION,
        PAYMENT_BEHAVIOR_SELECTION
    }
    // endregion

    companion object {
        /**
         * Matched against SelectableItem.id in onItemSelected. The values must stay distinct,
         * since a clash would map two rows to one setting within a screen.
         */
        const val PAYMENT_SUCCESSFUL_MENU_ID = 0
        const val PAYMENT_DECLINED_MENU_ID = 1
        const val VISA_MENU_ID = 2
        const val MASTERCARD_MENU_ID = 3
        const val AMERICAN_EXPRESS_MENU_ID = 4
        const val DISCOVER_MENU_ID = 5
        const val DISCOVER_DINER_MENU_ID = 6
        const val JCB_MENU_ID = 7
        const val CHINA_UNIONPAY_MENU_ID = 8
        const val SQUARE_GIFTCARD_MENU_ID = 9
        const val INTERAC_MENU_ID = 10
        const val SQUARE_CAPITAL_CARD_MENU_ID = 11
    }
}

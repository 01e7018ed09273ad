/*
 * Drives CartViewModel through the cart screen's flows against StandInServer: rows and quantities,
 * order protection, discounts and gift cards, checkout routing and its failures, favourites and
 * loyalty, and screen setup. setUp starts the server with configuration, empties the shared cart
 * and keeps five LiveData observed. tearDown removes those observers and stops the server. Helpers
 * add products through CartRepository, reduce productsLiveData to short labels, and change the
 * server's checkout queue in Shop.data. Tests edit server and app data in place and expect later
 * calls to see the change.
 */
package co.belvirex.app.cart

import co.belvirex.app.BelvirexBaseApplication
import co.belvirex.app.R
import co.belvirex.app.appData
import co.belvirex.app.await
import co.belvirex.app.emptyCart
import co.belvirex.app.cart.domain.usecases.OrderProtectionUseCases
import co.belvirex.app.cart.modules.cart.CartViewModel
import co.belvirex.app.cart.modules.cart.ItemsTransactionsStatesForRoute
import co.belvirex.app.cart.utils.adapters.CartViewItem
import co.belvirex.app.idleUntil
import co.belvirex.app.models.CartAnalyticsParams
import co.belvirex.app.models.cart.CartItem
import co.belvirex.app.signIn
import co.belvirex.app.startServerAndConfiguration
import co.belvirex.app.utils.helpers.PreferencesHelper
import co.belvirex.app.utils.dataSources.shopify.collections.ShopifyCollectionsDataSource
import co.belvirex.app.utils.enums.PaymentType
import co.belvirex.app.utils.repositories.cart.CartRepository
import co.belvirex.app.utils.repositories.checkout.CheckoutRepository
import co.belvirex.app.utils.repositories.storelocator.Store
import co.belvirex.app.utils.repositories.storelocator.StoreLocatorRepository
import co.belvirex.commonui.enums.ShippingSelection
import co.belvirex.standin.Shop
import co.belvirex.standin.StandInServer
import com.belvirex.tracker.Tracker
import com.belvirex.tracker.events.CartAddSource
import com.belvirex.tracker.events.CartAddType
import com.google.gson.JsonObject
import java.math.BigDecimal
import kotlinx.coroutines.runBlocking
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CartViewModelTest {

    private lateinit var viewModel: CartViewModel
    private fun string(res: Int) = BelvirexBaseApplication.instance.getString(res)

    @Before
    fun setUp() {
        startServerAndConfiguration()
        emptyCart()
        viewModel = CartViewModel().apply {
            // Observing these with one no-op observer keeps them computing as they would on
            // screen, and recording each in watched lets tearDown detach exactly these.
            listOf(productsLiveData, showShopPayButtonLiveData, showMyRewardsButtonLiveEvent, rewardsBalanceLiveData, showLoyaltyDotHighlightLiveData)
                .forEach { it.observeForever(observer); watched += it }
        }
    }

    /** The cart screen's observers; the app's repositories outlive each test. */
    private val observer = Observer<Any?> {}
    /**
     * Filled in setUp; lets tearDown detach one test's observer before the next test starts.
     */
    private val watched = mutableListOf<LiveData<*>>()

    @After
    fun tearDown() {
        watched.forEach { it.removeObserver(observer) }
        StandInServer.stop()
    }

    /**
     * Fetches the product by id, wraps its first variant with the given count, adds it to the cart
     * and returns the item so tests can pass it to view model calls.
     */
    private fun add(productId: String, count: Int = 1): CartItem {
        val product = runBlocking { ShopifyCollectionsDataSource.getProducts(productId, "USD") }.single()
        return CartItem(product, product.variants.edges[0].node, count).also {
            runBlocking { CartRepository.addProduct(it, CartAnalyticsParams(CartAddSource.cart_direct_add, CartAddType.cart_add)) }
        }
    }

    /**
     * Each row becomes a label: a product id ending in /101 gives "101", a route variant ending in
     * /9002 gives "route:9002", a toggle gives "toggle:true" or "toggle:false", and anything else
     * gives "empty". The !! fails if no rows have been posted.
     */
    private fun rows() = viewModel.productsLiveData.value!!.map {
        when (it) {
            is CartViewItem.Product -> it.cartItem.product.id.substringAfterLast('/')
            is CartViewItem.RouteItem -> "route:" + it.item.variant.id.substringAfterLast('/')
            is CartViewItem.OrderProtectionToggle -> "toggle:${it.isChecked}"
            else -> "empty"
        }
    }

    /**
     * Edits the server's checkoutQueue object in place, marking it busy and setting the outcome
     * the next checkout meets, such as "timedOut" or "ready".
     */
    private fun checkoutQueue(outcome: String) = Shop.data.getAsJsonObject("checkoutQueue").apply {
        addProperty("busy", true)
        addProperty("outcome", outcome)
    }

    @Test
    fun showsRowsWithProtectionAndFollowsQuantities() {
        // An empty cart shows a single placeholder row.
        assertEquals(listOf("empty"), rows())
        val dress = add("101", 2)
        // A product brings an unchecked protection toggle above it.
        assertEquals(listOf("toggle:false", "101"), rows())
        assertEquals(ItemsTransactionsStatesForRoute.ProductAddedOrDeleted, viewModel.itemsTransactionsForRouteLiveData.value)
        assertEquals(2, viewModel.itemsCountLiveData.value)
        // Two units give a subtotal of 98.00, that is 49.00 each.
        assertEquals(BigDecimal("98.00"), viewModel.subtotalLiveData.value)

        viewModel.applyDiscount("SAVE10")
        idleUntil { viewModel.hasDiscountLiveData.value == true }
        // Going down to one dress after SAVE10 was applied makes the code inapplicable, reported
        // through discountErrorLiveData.
        viewModel.decreaseItemCount(dress)
        assertEquals("Reduction code SAVE10 is not applicable to this cart", viewModel.discountErrorLiveData.await())

        val tee = add("107")
        viewModel.increaseItemCount(tee)
        // One dress plus two tees gives a count of 3.
        idleUntil { viewModel.itemsCountLiveData.value == 3 }
        viewModel.decreaseItemCount(tee)
        viewModel.decreaseItemCount(tee)
        // The second decrease takes the tee to zero and its row disappears.
        idleUntil { rows() == listOf("toggle:false", "101") }
        viewModel.onRemoveItemClicked(dress, 1)
        assertEquals(1, viewModel.onRemovedItemLiveData.await())
        // stripTrailingZeros is needed because BigDecimal.equals compares scale, so 0.00 would not
        // equal ZERO.
        assertEquals(BigDecimal.ZERO, viewModel.subtotalLiveData.value!!.stripTrailingZeros())
    }

    @Test
    fun addsReplacesAndRemovesOrderProtection() {
        add("101", 2)
        // Turning protection on fetches a quote and appends the matching route variant after the
        // products, with the toggle checked.
        viewModel.getRouteProtectionItem(true)
        idleUntil { rows() == listOf("toggle:true", "101", "route:9002") }
        assertTrue(StandInServer.requests.contains("POST /apps/53eYsDVuzC/orderProtection/quote"))

        add("105")
        viewModel.getRouteProtectionItem(true)
        // A different cart gets a new quote, and route variant 9004 replaces 9002.
        idleUntil { rows() == listOf("toggle:true", "101", "105", "route:9004") }
        assertTrue(viewModel.itemsTransactionsForRouteLiveData.value is ItemsTransactionsStatesForRoute.RouteAdded)

        viewModel.disableRouteItem()
        // After disabling, the next rows emission shows the toggle both unchecked and unclickable.
        assertEquals(listOf(false, false), (viewModel.productsLiveData.await()[0] as CartViewItem.OrderProtectionToggle).let { listOf(it.isChecked, it.isClickable) })
        viewModel.getRouteProtectionItem(false)
        // Turning protection off removes the route row.
        idleUntil { rows() == listOf("toggle:false", "101", "105") }

        StandInServer.stop()
        viewModel.getRouteProtectionItem(true)
        // With the server down, the quote failure is posted instead of a row.
        assertNotNull(viewModel.routeProtectionQuoteLiveDataFailure.await())
    }

    @Test
    fun appliesDiscountCodesAndGiftCards() {
        add("102")
        viewModel.setupDiscountButtons()
        // For this cart the discount button is shown and the gift card button is not.
        assertEquals(true to false, viewModel.showDiscountButtonLiveData.value to viewModel.showGiftCardButtonLiveData.value)

        viewModel.applyDiscount("NOPE")
        assertEquals("Discount code NOPE is not valid", viewModel.discountErrorLiveData.await())
        viewModel.applyDiscount("SAVE10")
        // 8.90 off an 89.00 subtotal leaves 80.10, as the next line checks.
        assertEquals("Discount SAVE10: -$8.90", viewModel.discountMessageLiveData.await())
        assertEquals("$80.10", viewModel.finalSubtotalLiveData.value)
        viewModel.onDiscountCodeClicked()
        // Tapping the applied code opens the dialog with that code.
        assertEquals("SAVE10", viewModel.showDiscountCodeDialogLiveEvent.value)

        // Kept observed so the gift card message is computed.
        viewModel.giftCardMessageLiveData.observeForever {}
        viewModel.applyGiftCard("GC1000", "0000")
        assertEquals("Gift card number or PIN is not valid", viewModel.giftCardErrorLiveData.await())
        viewModel.applyGiftCard("GC1000", "1234")
        assertEquals("GIFT CARD ENDING 1000: -$25.00", viewModel.giftCardMessageLiveData.await())
        // The 25.00 gift card takes 80.10 down to 55.10.
        assertEquals("$55.10", viewModel.finalSubtotalLiveData.value)

        StandInServer.stop()
        viewModel.applyDiscount("FIVEOFF")
        // Applying a discount offline reports the no-internet string through the checkout creation
        // error.
        viewModel.checkoutCreationErrorLiveData.await { it == R.string.cart_no_internet_connection }
    }

    @Test
    fun checksOutByTheConfiguredRoute() {
        val dress = add("101")
        viewModel.checkout()
        // With the default configuration, checkout goes straight to the web payment type and
        // tracks checkout_started.
        assertEquals(PaymentType.WEB, viewModel.startCheckoutLiveEvent.await())
        assertEquals("checkout_started", Tracker.events.last().first)

        val settings = appData.getAsJsonObject("configuration").getAsJsonObject("settings")
        settings.add("checkoutOptions", com.google.gson.JsonParser.parseString("""[{"paymentType":"WEB"},{"paymentType":"SHOP_PAY"}]"""))
        settings.addProperty("isStorePickupEnabled", true)
        settings.addProperty("isSignInRequiredForCheckout", true)
        // Start-up runs again so the edited settings take effect: two payment options, store
        // pickup, and sign-in required for checkout.
        runBlocking { co.belvirex.app.utils.repositories.appstartup.AppStartUpRepository().initialize(this, null) }
        viewModel.checkout()
        // Waits until the checkout has been created and tracked.
        idleUntil { viewModel.showShippingOptionsLiveEvent.value == null && Tracker.events.last().first == "checkout_created" }
        var storeLocatorShown = false
        viewModel.showStoreLocatorLiveEvent.observeForever { storeLocatorShown = true }
        viewModel.shippingOptionSelected(ShippingSelection.SHIP_TO_STORE)
        // Choosing pickup with no store selected opens the store locator.
        assertTrue(storeLocatorShown)

        // Selects a store and assigns the cart lines to it, so that switching to delivery has
        // something to clear.
        runBlocking { StoreLocatorRepository.updateSelectedStore(Store("s1", "Soho")); StoreLocatorRepository.updateCartItems(Store("s1", "Soho")) }
        viewModel.shippingOptionSelected(ShippingSelection.SHIP_TO_ME)
        assertEquals(listOf(PaymentType.WEB, PaymentType.SHOP_PAY), viewModel.showPaymentOptionsLiveEvent.await())
        assertEquals(false, StoreLocatorRepository.hasSelectedStore)
        // Choosing delivery clears both the selected store and the line's pickup store.
        assertNull(dress.pickupStore)

        viewModel.paymentMethodSelected(PaymentType.SHOP_PAY)
        // With sign-in required, Shop Pay asks for login first.
        assertEquals(PaymentType.SHOP_PAY, viewModel.startLoginLiveEvent.await())
        viewModel.checkoutWithShopPay()
        // The predicate skips the WEB value still held from the first checkout.
        assertEquals(PaymentType.SHOP_PAY, viewModel.startCheckoutLiveEvent.await { it == PaymentType.SHOP_PAY })
    }

    @Test
    fun reportsCheckoutErrors() {
        add("101")
        checkoutQueue("timedOut")
        // Forwards the throttled flag to the view model, as the screen's observer would.
        viewModel.isCheckoutBeingThrottledLiveData.observeForever { viewModel.onCheckoutBeingThrottledChanged(it) }
        viewModel.performCheckout()
        // A busy queue shows the queue dialog with the cart's product images.
        assertEquals(true to listOf("https://cdn.belvirex.test/p/101.png"), viewModel.showQueueDialogInfoLiveData.await { it?.first == true })
        var backs = 0
        viewModel.onBackPressedLiveEvent.observeForever { backs++ }
        viewModel.onBackPressed()
        // Back is swallowed while the checkout is throttled.
        assertEquals(0, backs)
        assertEquals(R.string.cart_throttle_failure, viewModel.checkoutCreationErrorLiveData.await())
        viewModel.onBackPressed()
        // Once the throttle has failed, back is let through.
        assertEquals(1, backs)

        checkoutQueue("ready")
        viewModel.performCheckout()
        idleUntil { viewModel.isCheckoutBeingThrottledLiveData.value == true }
        viewModel.cancelThrottle()
        // Cancelling clears the throttled flag at once.
        assertEquals(false, viewModel.isCheckoutBeingThrottledLiveData.value)

        Shop.data.getAsJsonObject("checkoutQueue").addProperty("busy", false)
        add("102")
        // the shop drops the variant of the line just added
        Shop.data.getAsJsonArray("products").first { it.asJsonObject["id"].asString == "102" }.asJsonObject
            .getAsJsonArray("variants")[0].asJsonObject.addProperty("id", 1029)
        viewModel.performCheckout()
        viewModel.checkoutCreationErrorLiveData.await { it == R.string.cart_variant_not_available }
        // The unavailable line is dropped from the cart, leaving only the dress.
        idleUntil { rows() == listOf("toggle:false", "101") }

        signIn("tok-ada")
        // commit() writes the preference synchronously, so the unknown currency is in place before
        // checkout starts.
        BelvirexBaseApplication.instance.getSharedPreferences(PreferencesHelper.NAME, 0).edit().putString(PreferencesHelper.SELECTED_CURRENCY, "XYZ").commit()
        viewModel.performCheckout()
        viewModel.checkoutCreationErrorLiveData.await { it == R.string.cart_error_generic_checkout_creation }

        StandInServer.stop()
        viewModel.performCheckout()
        // Offline, checkout reports the no-internet string.
        viewModel.checkoutCreationErrorLiveData.await { it == R.string.cart_no_internet_connection }
    }

    @Test
    fun keepsFavouritesAndLoyalty() {
        signIn("tok-ada")
        add("101")
        val silk = add("102")
        viewModel.updateFavorites()
        // updateFavorites marks the lines already in the wishlist and counts them.
        idleUntil { silk.isFavorited && viewModel.favItemsQuantityLiveEvent.value == 1 }
        assertEquals(true, viewModel.showAddItemsFromFavLiveEvent.value)
        assertEquals(true, viewModel.showFavoriteSwipeButtonLiveEvent.await())

        viewModel.onFavoriteItemClicked(0)
        assertTrue(CartRepository.productsLiveData.value!![0].isFavorited)
        // Favouriting row 0 asks the screen to redraw that row.
        assertEquals(0, viewModel.refreshProductAtIndexLiveEvent.await())
        idleUntil { viewModel.favItemsQuantityLiveEvent.value == 2 }
        viewModel.onFavoriteItemClicked(1)
        // Unfavouriting the silk line sends a DELETE for its wishlist item.
        idleUntil { !silk.isFavorited && "DELETE /wishlists/wl-ada/items/1021" in StandInServer.requests }

        // the cart screen opened again now that the shopper is signed in
        watched.forEach { it.removeObserver(observer) }
        // Re-observing makes the loyalty data load for the now signed-in shopper.
        watched.forEach { it.observeForever(observer) }
        assertEquals(1200, viewModel.rewardsBalanceLiveData.await())
        assertEquals(true, viewModel.showMyRewardsButtonLiveEvent.value)
        // Waits until the highlight becomes true.
        viewModel.showLoyaltyDotHighlightLiveData.await { it }

        signIn("tok-ben")
        // Reloads the wishlist cache for the second shopper.
        runBlocking { co.belvirex.app.utils.repositories.wishlist.WishlistRepository.initializeWishlistCache() }
        viewModel.getFavoritesInfo()
        assertEquals(2, viewModel.favItemsQuantityLiveEvent.value)
        viewModel.onFavoriteItemClicked(1)
        // For this shopper, tapping favourite on the silk line opens the wishlist selector for its
        // product.
        assertEquals(silk.product, viewModel.showWishlistAddSelectorDialogLiveData.await()?.product)
    }

    @Test
    fun setsUpTheScreenAndItsButtons() {
        viewModel.setup()
        assertEquals(R.string.cart_title, viewModel.toolbarTextLiveData.value)
        // Setup sets the title and posts the gift-with-purchase banner image.
        assertEquals("https://cdn.belvirex.test/gifts/banner.png", viewModel.showGiftWithPurchaseBannerLiveData.await())

        val tee = add("107")
        assertEquals(true, viewModel.showShopPayButtonLiveData.value)
        // Tapping the line's variant opens quick update for that cart item.
        viewModel.onProductVariantClicked(tee.product, "1071")
        assertEquals(tee, viewModel.showQuickUpdateLiveEvent.await())
        viewModel.cartClosed()
        // Closing the cart tracks the item count and subtotal.
        assertEquals("cart_closed" to mapOf("itemsCount" to 1, "subtotal" to "25.00"), Tracker.events.last())

        appData.add("subscriptionProducts", com.google.gson.JsonParser.parseString("[\"107\"]"))
        runBlocking { co.belvirex.app.utils.repositories.subscriptions.SubscriptionProductsRepository.init() }
        add("107")
        // Once 107 is listed as a subscription product, a cart holding it hides the Shop Pay
        // button.
        assertEquals(false, viewModel.showShopPayButtonLiveData.value)
    }
}

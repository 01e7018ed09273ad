/*
 * Tests BillingAddressViewModel against a checkout held on StandInServer. A helper builds a
 * one-item checkout and sets its shipping address with a direct HTTP POST. The test then takes the
 * view model through a rejected email, a saved billing address and email, copying shipping to
 * billing, store-pickup mode and a failed update. CheckoutRepository and StoreLocatorRepository
 * are shared objects that each new view model reads, so fresh instances are created to see what
 * earlier steps stored.
 */
package co.belvirex.app.address

import co.belvirex.app.address.modules.billing.BillingAddressViewModel
import co.belvirex.app.await
import co.belvirex.app.emptyCart
import co.belvirex.app.idleUntil
import co.belvirex.app.models.cart.CartItem
import co.belvirex.app.models.checkout.CheckoutAddress
import co.belvirex.app.startServerAndConfiguration
import co.belvirex.app.utils.dataSources.shopify.collections.ShopifyCollectionsDataSource
import co.belvirex.app.utils.repositories.cart.CartRepository
import co.belvirex.app.utils.repositories.checkout.CheckoutRepository
import co.belvirex.app.utils.repositories.storelocator.Store
import co.belvirex.app.utils.repositories.storelocator.StoreLocatorRepository
import co.belvirex.app.models.CartAnalyticsParams
import co.belvirex.standin.StandInServer
import com.belvirex.tracker.events.CartAddSource
import com.belvirex.tracker.events.CartAddType
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BillingAddressViewModelTest {

    @After
    fun tearDown() = StandInServer.stop()

    /**
     * Posted as the shipping address, and also the value the billing address must equal after
     * copying shipping to billing; the other addresses are derived from it with copy().
     */
    private val home = CheckoutAddress("Ada", "Lovelace", "1 Main St", "Springfield", "12345", "US")

    /** A checkout of one dress, shipped to [home] (set as the shipping form would). */
    private fun checkoutShippedHome() = runBlocking {
        startServerAndConfiguration()
        // Emptying the cart first leaves the checkout holding only this one line.
        emptyCart()
        // single() throws unless exactly one product comes back for this id.
        val product = ShopifyCollectionsDataSource.getProducts("101", "USD").single()
        CartRepository.addProduct(CartItem(product, product.variants.edges[0].node), CartAnalyticsParams(CartAddSource.cart_direct_add, CartAddType.cart_add))
        // The checkout's id forms the path of the shippingAddress request below.
        val id = CheckoutRepository.checkout().id
        (URL("http://localhost:8089/storefront/checkouts/$id/shippingAddress").openConnection() as HttpURLConnection).run {
            // doOutput must be set before outputStream is used to send the JSON body.
            requestMethod = "POST"; doOutput = true
            outputStream.write(com.google.gson.Gson().toJson(home).toByteArray())
            // Reading responseCode sends the request; check throws IllegalStateException on any
            // status other than 200.
            check(responseCode == 200)
        }
        // The address was set without going through the repository, so the checkout is fetched
        // again to carry it.
        CheckoutRepository.fetchCheckout()
    }

    @Test
    fun savesTheBillingAddressAndTheEmail() {
        checkoutShippedHome()
        val viewModel = BillingAddressViewModel()
        // No billing address has been saved yet, so nothing is prefilled.
        assertNull(viewModel.getAddressLiveData().value)
        assertEquals(true, viewModel.shouldShowCheckbox)
        assertEquals(false, viewModel.showEmailFieldLiveData.value)

        // The email has no top-level domain, so the first save is expected to fail validation.
        val office = home.copy(address1 = "9 Work Rd", email = "ada@example")
        viewModel.saveAddress(office)
        // Loading is already true right after the call, before the error arrives.
        assertEquals(true, viewModel.loadingLiveData.value)
        assertEquals("Email is invalid", viewModel.errorLiveEvent.await())

        var updates = 0
        // observeForever lets the event be counted without a lifecycle owner.
        viewModel.addressUpdatedLiveEvent.observeForever { updates++ }
        viewModel.saveAddress(office.copy(email = "ada@example.com"))
        idleUntil { updates == 1 }
        // One save stores both the billing address and the email on the checkout.
        assertEquals(listOf("9 Work Rd", "ada@example.com"), listOf(CheckoutRepository.checkout!!.billingAddress?.address1, CheckoutRepository.checkout!!.email))

        // A fresh view model prefills from the billing address just saved.
        assertEquals("9 Work Rd", BillingAddressViewModel().getAddressLiveData().value?.address1)

        viewModel.makeBillingSameAsShipping()
        // Copying shipping to billing fires a second update and leaves billing equal to the posted
        // shipping address.
        idleUntil { updates == 2 && CheckoutRepository.checkout?.billingAddress == home }
        // With a pickup store selected, a new view model hides the checkbox, shows the email field
        // and prefills nothing.
        runBlocking { StoreLocatorRepository.updateSelectedStore(Store("s1", "Soho")) }
        BillingAddressViewModel().let {
            assertEquals(false, it.shouldShowCheckbox)
            assertEquals(true, it.showEmailFieldLiveData.value)
            assertNull(it.getAddressLiveData().value)
        }
        // The selected store lives on in the repository, so it is cleared before the next steps.
        runBlocking { StoreLocatorRepository.updateSelectedStore(null) }

        StandInServer.stop()
        // Clearing the event first makes the await below wait for a new error rather than return a
        // stale one.
        CheckoutRepository.checkoutUpdateErrorLiveEvent.value = null
        viewModel.makeBillingSameAsShipping()
        CheckoutRepository.checkoutUpdateErrorLiveEvent.await { it != null }
    }
}

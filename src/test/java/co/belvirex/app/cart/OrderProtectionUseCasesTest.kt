/*
 * Calls OrderProtectionUseCases directly: quoting protection for a cart, choosing the route
 * variant for a premium, adding and removing that item in CartRepository, and reading the config
 * when it lacks an icon and product id. quoteOf and routeFor wrap the suspending calls in
 * runBlocking with USD. routeFor casts to Success, so a failure result throws ClassCastException.
 */
package co.belvirex.app.cart

import co.belvirex.app.appData
import co.belvirex.app.emptyCart
import co.belvirex.app.cart.domain.models.RouteProtectionQuoteParams
import co.belvirex.app.cart.domain.usecases.OrderProtectionUseCases
import co.belvirex.app.models.app.ObjectResult
import co.belvirex.app.models.cart.RouteProtectionQuoteResult
import co.belvirex.app.models.cart.RouteProtectionQuoteResultAndIcon
import co.belvirex.app.startServerAndConfiguration
import co.belvirex.app.utils.repositories.cart.CartRepository
import co.belvirex.standin.StandInServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OrderProtectionUseCasesTest {

    private val useCases = OrderProtectionUseCases()

    @After
    fun tearDown() = StandInServer.stop()

    /**
     * Builds the nested quote params from a cart total and its lines, with no lines by default.
     */
    private fun quoteOf(price: String, items: List<RouteProtectionQuoteParams.Params.CartModel.CartItem> = emptyList()) =
        runBlocking { useCases.fetchProtectionQuote(RouteProtectionQuoteParams(RouteProtectionQuoteParams.Params(RouteProtectionQuoteParams.Params.CartModel("USD", price, items)))) }

    private fun routeFor(premium: String) = runBlocking {
        useCases.findRouteAsProduct(RouteProtectionQuoteResultAndIcon(RouteProtectionQuoteResult(RouteProtectionQuoteResult.Money(premium, "USD")), ""))
    } as ObjectResult.Success

    @Test
    fun quotesAndPicksTheRouteVariantByPremium() = runBlocking {
        startServerAndConfiguration()
        emptyCart()
        // One line of 101 at 49.00 times 2 makes the 98.00 total.
        val quote = quoteOf("98.00", listOf(RouteProtectionQuoteParams.Params.CartModel.CartItem("101", "49.00", 2))) as ObjectResult.Success
        // For the 98.00 cart the quote's premium is 1.96.
        assertEquals("1.96", quote.data.routeProtectionQuoteResult.premium?.amount)
        assertEquals("https://cdn.belvirex.test/route/icon.png", quote.data.iconImage)
        assertEquals("900", useCases.getRouteProtectionId())

        // A premium of 1.96 selects variant 9002.
        assertEquals("gid://shopify/ProductVariant/9002", routeFor("1.96").data.variant.id)
        val closest = routeFor("2.30").data
        // A premium of 2.30 selects 9003, as a single item flagged as route protection.
        assertEquals(listOf("gid://shopify/ProductVariant/9003", "1", "true"), listOf(closest.variant.id, closest.count.toString(), closest.isRouteProtection.toString()))

        useCases.addRouteAsProduct(closest)
        assertEquals(listOf(closest), CartRepository.productsLiveData.value)
        useCases.deleteFromProducts(closest)
        // Deleting the item leaves the cart empty again.
        assertEquals(emptyList<Any>(), CartRepository.productsLiveData.value)

        // Removing both keys from the configuration in place changes what the next calls read.
        appData.getAsJsonObject("orderProtection").apply { remove("iconUrl"); remove("productId") }
        assertEquals("", (quoteOf("10.00") as ObjectResult.Success).data.iconImage)
        // The missing product id comes back as the string "null", not as a Kotlin null.
        assertEquals("null", useCases.getRouteProtectionId())
    }
}

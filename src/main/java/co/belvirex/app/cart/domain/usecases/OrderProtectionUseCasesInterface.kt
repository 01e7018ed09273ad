/*
 * Declares the cart's order protection steps: quoting protection for the cart, finding the
 * protection's id and its product as a cart line, and adding or removing that line.
 */
package co.belvirex.app.cart.domain.usecases

import co.belvirex.app.cart.domain.models.RouteProtectionQuoteParams
import co.belvirex.app.models.app.ObjectResult
import co.belvirex.app.models.cart.CartItem
import co.belvirex.app.models.cart.RouteProtectionQuoteResultAndIcon

interface OrderProtectionUseCasesInterface {
    suspend fun fetchProtectionQuote(params: RouteProtectionQuoteParams): ObjectResult<RouteProtectionQuoteResultAndIcon>

    suspend fun getRouteProtectionId(): String

    suspend fun findRouteAsProduct(routeProtection: RouteProtectionQuoteResultAndIcon): ObjectResult<CartItem>

    suspend fun addRouteAsProduct(routeAsCartItem: CartItem)

    suspend fun deleteFromProducts(routeAsCartItem: CartItem)
}

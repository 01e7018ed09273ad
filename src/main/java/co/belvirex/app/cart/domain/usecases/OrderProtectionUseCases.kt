/*
 * Turns route protection quotes into cart items and manages whether they are in the cart. A quote
 * is fetched through the order protection repository and paired with an icon URL. That pair is
 * then matched against the protection product's variants to build a one-unit CartItem. The add and
 * delete methods pass that item to the shared CartRepository. Results travel as ObjectResult, and
 * repository failures are passed on with their original exception.
 */
package co.belvirex.app.cart.domain.usecases

import co.belvirex.app.cart.data.remote.repository.OrderProtectionRepository
import co.belvirex.app.cart.data.remote.repository.OrderProtectionRepositoryInterface
import co.belvirex.app.cart.domain.models.RouteProtectionQuoteParams
import co.belvirex.app.cart.domain.utils.findClosest
import co.belvirex.app.models.CartAnalyticsParams
import co.belvirex.app.models.app.ObjectResult
import co.belvirex.app.models.cart.CartItem
import co.belvirex.app.models.cart.RouteProtectionQuoteResultAndIcon
import co.belvirex.app.utils.repositories.appswitch.AppSwitchRepository
import co.belvirex.app.utils.repositories.cart.CartRepository
import co.belvirex.commondomain.integrations.IntegrationRequest
import co.belvirex.datamodel.helpers.RawIdHelper
import co.belvirex.utilities.Logger
import co.belvirex.utilities.extensions.asHashMap
import co.belvirex.utilities.extensions.kotlin.numbers.orZero

import com.shopify.buy3.Storefront
import com.belvirex.tracker.events.CartAddSource
import com.belvirex.tracker.events.CartAddType

/**
 * The repository defaults to a new OrderProtectionRepository, so any other implementation of the
 * interface can be passed in instead.
 */
class OrderProtectionUseCases(
    private val orderProtectionRepository: OrderProtectionRepositoryInterface = OrderProtectionRepository()
) : OrderProtectionUseCasesInterface {

    override suspend fun fetchProtectionQuote(params: RouteProtectionQuoteParams): ObjectResult<RouteProtectionQuoteResultAndIcon> {
        // Query parameters come from the params object turned into a map, and the request is
        // scoped to whichever app is current when the call is made.
        val integrationRequest = IntegrationRequest(
            appId = AppSwitchRepository.getCurrentAppId(),
            queryParameters = params.asHashMap()
        )

        return when (val result = orderProtectionRepository.fetchProtectionQuote(integrationRequest)) {
            is ObjectResult.Success -> {
                val quoteInfo = result.data
                // The icon lookup runs only after a successful quote; with no protection data the
                // icon becomes an empty string rather than a failure.
                val iconUrl = orderProtectionRepository.getOrderProtectionData()?.iconUrl.orEmpty()
                ObjectResult.Success(
                    data = RouteProtectionQuoteResultAndIcon(
                        routeProtectionQuoteResult = quoteInfo,
                        iconImage = iconUrl
                    )
                )
            }

            is ObjectResult.Failure -> {
                ObjectResult.Failure(exception = result.exception)
            }
        }
    }

    override suspend fun getRouteProtectionId(): String =
        orderProtectionRepository.getOrderProtectionData()?.productId.toString()

    override suspend fun findRouteAsProduct(routeProtection: RouteProtectionQuoteResultAndIcon): ObjectResult<CartItem> {

        val routeProtectionId = RawIdHelper.toProductId(getRouteProtectionId())

        // The product is looked up by the configured protection product id, so the quote itself
        // plays no part in which product is fetched.
        when (val productResult = orderProtectionRepository.findRouteAsProduct(routeProtectionId)) {
            is ObjectResult.Success -> {

                // Prices are compared as Float on both sides, so amounts written as 2.98 and 2.980
                // count as equal; a missing premium never equals any price, which sends control to
                // the fallback.
                val shopifyProduct = productResult.data

                // First, look for a variant whose price matches the quoted premium exactly.
                var shopifyProductVariant: Storefront.ProductVariant? = shopifyProduct.variants.edges.firstOrNull { edge ->
                    routeProtection.routeProtectionQuoteResult.premium?.amount?.toFloat() ==
                        edge.node.priceV2.amount.toFloat()
                }?.node

                // Otherwise, fall back to the variant whose price is closest to the quoted premium.
                if (shopifyProductVariant == null) {
                    val variantPrices = shopifyProduct.variants.edges.map { edge -> edge.node.priceV2.amount.toFloat() }
                    // A missing premium is treated as 0, and a null result from findClosest also
                    // becomes 0.
                    val closestPrice = variantPrices.findClosest(
                        routeProtection.routeProtectionQuoteResult.premium?.amount?.toFloat().orZero()
                    ).orZero()
                    // The chosen price is mapped back to a variant by equality; with no variants
                    // at all nothing matches and the variant stays null.
                    shopifyProductVariant = shopifyProduct.variants.edges.firstOrNull { edge ->
                        closestPrice == edge.node.priceV2.amount.toFloat()
                    }?.node
                }

                if (shopifyProductVariant != null) {
                    // Quantity is fixed at 1 and the quote is attached, so the item carries the
                    // protection it was priced from.
                    val routeAsCartItem = CartItem(
                        product = shopifyProduct,
                        variant = shopifyProductVariant,
                        quantity = 1,
                        routeProtection = routeProtection,
                    )

                    return ObjectResult.Success(routeAsCartItem)
                } else {
                    Logger.logError(Logger.getTAG(this), "We couldn't find any shopify product closest to the price.")
                    // The failure carries a plain Exception with no message, so the reason appears
                    // only in the log.
                    return ObjectResult.Failure(Exception())
                }
            }

            is ObjectResult.Failure -> {
                return ObjectResult.Failure(productResult.exception)
            }
        }
    }

    override suspend fun addRouteAsProduct(routeAsCartItem: CartItem) {
        // Additions are tagged for analytics as a direct add made from the cart.
        CartRepository.addProduct(
            product = routeAsCartItem,
            analyticsParams = CartAnalyticsParams(addSource = CartAddSource.cart_direct_add, addType = CartAddType.cart_add)
        )
    }

    override suspend fun deleteFromProducts(routeAsCartItem: CartItem) {
        // Removal goes through the same shared CartRepository the add uses, with the item instance
        // passed in.
        CartRepository.removeItem(cartItem = routeAsCartItem)
    }

}

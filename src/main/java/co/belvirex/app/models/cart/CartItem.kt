package co.belvirex.app.models.cart

import co.belvirex.app.utils.repositories.storelocator.Store
import co.belvirex.app.utils.repositories.subscriptions.SubscriptionProductsRepository
import co.belvirex.datamodel.helpers.RawIdHelper
import com.shopify.buy3.Storefront

/**
 * One cart line: a product's variant and how many. A route protection line carries the quote it was
 * picked for.
 */
class CartItem(
    val product: Storefront.Product,
    val variant: Storefront.ProductVariant,
    quantity: Int = 1,
    val routeProtection: RouteProtectionQuoteResultAndIcon? = null
) {
    var count: Int = quantity
    var isFavorited: Boolean = false

    /** The store the line is picked up from, when store pickup was chosen. */
    var pickupStore: Store? = null

    val isRouteProtection: Boolean
        get() = routeProtection != null

    val isSubscription: Boolean
        get() = RawIdHelper.rawId(product) in SubscriptionProductsRepository.productIds

    /** Whether this line is of [product] and, when [variantId] (global or raw) is given, of that variant. */
    fun equals(product: Storefront.Product, variantId: String?): Boolean =
        this.product.id == product.id && (variantId == null || variantId == variant.id || variantId == RawIdHelper.rawId(variant))
}

package co.belvirex.datamodel.models.pokos

import com.belvirex.tracker.events.WishlistAddType
import com.shopify.buy3.Storefront

/**
 * What the wishlist picker needs to add a product; a null variant means the product's first one.
 */
data class AddToWishlistParameter(
    val product: Storefront.Product,
    val variantRawId: String?,
    val addType: WishlistAddType,
    val collectionId: String? = null,
    val collectionName: String? = null
)

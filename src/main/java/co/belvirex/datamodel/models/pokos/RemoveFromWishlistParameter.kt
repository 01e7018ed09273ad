package co.belvirex.datamodel.models.pokos

import com.shopify.buy3.Storefront

/**
 * What the wishlist picker needs to remove a product; a null variant means all of its variants.
 */
data class RemoveFromWishlistParameter(
    val product: Storefront.Product,
    val variantRawId: String? = null
)

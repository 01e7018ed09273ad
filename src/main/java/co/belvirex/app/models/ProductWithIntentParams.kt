package co.belvirex.app.models

import com.shopify.buy3.Storefront

/**
 * A product to open, with the extras its details screen is opened with.
 */
data class ProductWithIntentParams(
    val product: Storefront.Product,
    val intentParams: Map<String, String> = emptyMap()
)

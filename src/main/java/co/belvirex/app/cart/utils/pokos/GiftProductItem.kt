package co.belvirex.app.cart.utils.pokos

import com.shopify.buy3.Storefront

/**
 * A gift the shopper can choose, and whether it is the chosen one.
 */
data class GiftProductItem(val product: Storefront.Product, val selected: Boolean)

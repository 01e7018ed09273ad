/*
 * Supplies the string resource for the cart screen title.
 */
package co.belvirex.app.utils.repositories.shopifystore

import androidx.annotation.StringRes
import co.belvirex.app.R

interface ShopifyStoreRepositoryInterface {
    /** The cart screen's title. */
    @get:StringRes
    val myCartRes: Int?
}

object ShopifyStoreRepository : ShopifyStoreRepositoryInterface {
    /**
     * This is narrowed to a non-null Int, although the interface allows null.
     */
    override val myCartRes: Int = R.string.cart_title
}

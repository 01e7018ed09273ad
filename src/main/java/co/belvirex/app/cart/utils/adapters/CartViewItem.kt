package co.belvirex.app.cart.utils.adapters

import co.belvirex.app.models.cart.CartItem

/**
 * The rows of the cart list.
 */
sealed class CartViewItem {
    class Product(val cartItem: CartItem) : CartViewItem()

    /** Changed in place, so the row shown keeps up with it. */
    class OrderProtectionToggle(var isChecked: Boolean, var isClickable: Boolean) : CartViewItem()

    object EmptyItem : CartViewItem()

    /** The route protection line, always last. */
    class RouteItem(val item: CartItem) : CartViewItem()
}

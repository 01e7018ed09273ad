package co.belvirex.app.cart.modules.cart

import co.belvirex.app.cart.utils.adapters.CartViewItem

/**
 * What changed in the cart while order protection is on.
 */
sealed class ItemsTransactionsStatesForRoute {
    /** The products changed, so a new quote is due. */
    object ProductAddedOrDeleted : ItemsTransactionsStatesForRoute()

    /** The route line was (re)added; the rows as they are now. */
    class RouteAdded(val products: List<CartViewItem>) : ItemsTransactionsStatesForRoute()
}

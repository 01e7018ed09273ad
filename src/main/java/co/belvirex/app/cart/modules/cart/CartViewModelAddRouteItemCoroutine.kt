/*
 * Handles the result of a route protection quote. On success it marks the order protection toggle
 * row as checked and clickable and keeps that row on the view model. It then swaps any existing
 * route row for the new item through the use cases and publishes a RouteAdded state. On failure it
 * publishes the exception instead.
 */
package co.belvirex.app.cart.modules.cart

import co.belvirex.app.cart.utils.adapters.CartViewItem
import co.belvirex.app.models.app.ObjectResult
import co.belvirex.app.models.cart.CartItem

internal suspend fun CartViewModel.addRouteItemCoroutine(result: ObjectResult<CartItem>) {
    when (result) {
        is ObjectResult.Success -> {
            val currentProducts = productsLiveData.value
            // The rows show the route protection line as a RouteItem, never as a Product.
            val currentProduct = currentProducts?.filterIsInstance<CartViewItem.RouteItem>()
                ?.firstOrNull()

            val toggleItem = productsLiveData.value?.firstOrNull {
                it is CartViewItem.OrderProtectionToggle
            } as? CartViewItem.OrderProtectionToggle

            // The flags are set on the row object already held in productsLiveData, so no new list
            // value is posted for the toggle itself.
            toggleItem?.isChecked = true
            toggleItem?.isClickable = true

            this@addRouteItemCoroutine.toggleItem = toggleItem

            // An existing route protection item is replaced by the new one
            currentProduct?.let {
                orderProtectionUseCases.deleteFromProducts(it.item)
            }

            orderProtectionUseCases.addRouteAsProduct(result.data)

            // The list is read again after addRouteAsProduct instead of reusing currentProducts. A
            // null list is sent as empty.
            itemsTransactionsForRouteLiveData.value = ItemsTransactionsStatesForRoute.RouteAdded(productsLiveData.value ?: listOf())
        }
        is ObjectResult.Failure -> {
            routeProtectionQuoteLiveDataFailure.value = result.exception
        }
        else -> {}
    }
}

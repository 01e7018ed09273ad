package co.belvirex.app.cart.domain.models

/**
 * What order protection's quote is asked for: the cart's currency, price and lines.
 */
data class RouteProtectionQuoteParams(val param: Params) {
    data class Params(val cart: CartModel) {
        data class CartModel(val currency: String, val price: String, val cartItems: List<CartItem>) {
            data class CartItem(val sku: String, val price: String, val quantity: Int)
        }
    }
}

package co.belvirex.app.cart.modules.cart

import co.belvirex.app.models.cart.CartItem
import com.belvirex.tracker.events.WishlistAddType

/**
 * Adds the line's variant to the shopper's only wishlist. On failure the favourite flag is taken
 * back from the repository; the row is refreshed either way.
 */
internal suspend fun addToSingleWishlistCoroutine(cartItem: CartItem, viewModel: CartViewModel, cartItemIndex: Int) = with(viewModel) {
    val variantId = rawIdHelper.rawId(cartItem.variant)
    try {
        val wishlistId = wishlistRepository.getWishlistCache().values.first().listId
        wishlistRepository.addItemToWishlistWithId(wishlistId, variantId, cartItem.product, WishlistAddType.cart, null, null)
        getFavoritesInfo()
    } catch (exception: Exception) {
        cartItem.isFavorited = wishlistRepository.isProductInAnyList(variantId = variantId)
    }
    refreshProductAtIndexLiveEvent.value = cartItemIndex
}

/*
 * Sealed wishlist errors, each case with a fixed message, so a when on the type can cover every
 * case.
 */
package co.belvirex.app.utils.sealeds.exceptions

sealed class WishlistException(message: String) : Exception(message) {
    class AddToWishlistException : WishlistException("Could not add to the wishlist")
    class RemoveFromWishlistException : WishlistException("Could not remove from the wishlist")
    class NoVariantsToRemoveFromWishlistException : WishlistException("No variant of the product is in the wishlist")
}

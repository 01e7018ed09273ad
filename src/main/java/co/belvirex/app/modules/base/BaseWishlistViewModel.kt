/*
 * Turns a failed wishlist change into a localized message, posted on wishlistErrorSingleLiveEvent
 * for the screen to show.
 */
package co.belvirex.app.modules.base

import androidx.lifecycle.ViewModel
import co.belvirex.app.R
import co.belvirex.app.utils.helpers.SingleLiveEvent
import co.belvirex.app.utils.repositories.resourcerepository.ResourceRepositoryInterface
import co.belvirex.app.utils.sealeds.exceptions.WishlistException

/**
 * A view model that reports failed wishlist changes to the user.
 */
abstract class BaseWishlistViewModel(private val resources: ResourceRepositoryInterface) : ViewModel() {
    val wishlistErrorSingleLiveEvent = SingleLiveEvent<String>()

    /**
     * Picks the message by exception type: add and remove failures get their own strings, and any
     * other exception gets the default error text.
     */
    fun sendUpdateWishlistErrorEvent(e: Exception) {
        // postValue rather than setValue, so this can be called from a background thread.
        wishlistErrorSingleLiveEvent.postValue(
            resources.getString(
                when (e) {
                    is WishlistException.AddToWishlistException -> R.string.wishlist_add_error
                    is WishlistException.RemoveFromWishlistException -> R.string.wishlist_remove_error
                    else -> R.string.common_error_message_default
                }
            )
        )
    }
}

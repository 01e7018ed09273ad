/*
 * Exposes the message explaining why a free gift left the cart.
 */
package co.belvirex.app.utils.repositories.freegift

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

interface FreeGiftRepositoryInterface {
    /** Why a free gift left the cart. */
    val freeGiftRemovedMessageLiveData: LiveData<String?>
}

object FreeGiftRepository : FreeGiftRepositoryInterface {
    /**
     * This is mutable so that other code can post the message.
     */
    override val freeGiftRemovedMessageLiveData = MutableLiveData<String?>()
}

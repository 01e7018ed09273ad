package co.belvirex.app.utils.repositories.cart

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * The shopping cart.
 */
object CartRepository : CartRepositoryInterface {
    private val mutableItemsCountLiveData = MutableLiveData(0)
    override val itemsCountLiveData: LiveData<Int> = mutableItemsCountLiveData

    /**
     * (Re)creates the cart; it starts empty.
     */
    suspend fun initCart() {
        mutableItemsCountLiveData.postValue(0)
    }
}

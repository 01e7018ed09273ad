package co.belvirex.app.utils.repositories.storelocator

import co.belvirex.app.utils.repositories.cart.CartRepository
import co.belvirex.commondomain.global.BelvirexConfiguration

/** A store the cart can be picked up from. */
data class Store(val id: String, val name: String)

interface StoreLocatorRepositoryInterface {
    val hasSelectedStore: Boolean
    val isStorePickupEnabled: Boolean

    suspend fun updateSelectedStore(store: Store?)

    /** Sets (or with null clears) the pickup store of every cart line. */
    suspend fun updateCartItems(store: Store?)
}

object StoreLocatorRepository : StoreLocatorRepositoryInterface {
    private var selectedStore: Store? = null

    override val hasSelectedStore: Boolean
        get() = selectedStore != null

    override val isStorePickupEnabled: Boolean
        get() = BelvirexConfiguration.getSettings()?.isStorePickupEnabled == true

    override suspend fun updateSelectedStore(store: Store?) {
        selectedStore = store
    }

    override suspend fun updateCartItems(store: Store?) {
        CartRepository.productsLiveData.value?.forEach { it.pickupStore = store }
    }
}

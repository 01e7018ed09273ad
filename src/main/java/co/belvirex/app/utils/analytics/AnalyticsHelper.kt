/*
 * Turns the app's browse, collection, cart and checkout actions into named tracker events, each
 * with a property map. Callers depend on the interface, and the helper builds each map from the
 * objects it is given, reading cart totals from the cart repository's LiveData values at call
 * time. Instances come only from the companion: a shared one or a fresh one, both wrapping
 * Tracker.
 */
package co.belvirex.app.utils.analytics

import co.belvirex.app.models.CartAnalyticsParams
import co.belvirex.app.models.cart.CartItem
import co.belvirex.app.models.checkout.Checkout
import co.belvirex.app.models.checkout.CheckoutType
import co.belvirex.app.utils.repositories.cart.CartRepositoryInterface
import co.belvirex.app.utils.repositories.checkout.CheckoutRepositoryInterface
import co.belvirex.datamodel.models.commerce.BelvirexCollection
import com.belvirex.tracker.Tracker
import com.belvirex.tracker.events.CollectionViewSource

interface AnalyticsInterface {
    fun logBrowseOpened()

    fun logBrowseCollectionClicked(collection: BelvirexCollection)

    fun logBrowseSubMenuCollectionOpened(title: String)

    fun logSearchBarBlockClicked()

    fun logCollectionViewed(collection: BelvirexCollection, viewSource: CollectionViewSource?)

    fun logAddToCart(cartItem: CartItem, analyticsParams: CartAnalyticsParams)

    fun logCheckoutCreated(cartRepository: CartRepositoryInterface, checkoutRepository: CheckoutRepositoryInterface)

    fun logCheckoutCreatedV2(checkout: Checkout, checkoutType: CheckoutType)

    fun logCartClosed(cartRepository: CartRepositoryInterface)
}

/**
 * Hands the app's analytics events to the tracker.
 */
class AnalyticsHelper private constructor(private val tracker: Tracker) : AnalyticsInterface {

    override fun logBrowseOpened() = tracker.track("browse_opened")

    override fun logBrowseCollectionClicked(collection: BelvirexCollection) =
        tracker.track("browse_collection_clicked", collection.properties())

    override fun logBrowseSubMenuCollectionOpened(title: String) =
        tracker.track("browse_sub_menu_opened", mapOf("title" to title))

    override fun logSearchBarBlockClicked() = tracker.track("search_bar_clicked")

    override fun logCollectionViewed(collection: BelvirexCollection, viewSource: CollectionViewSource?) =
        tracker.track("collection_viewed", collection.properties() + ("source" to viewSource?.name))

    override fun logAddToCart(cartItem: CartItem, analyticsParams: CartAnalyticsParams) = tracker.track(
        "cart_add",
        mapOf("variantId" to cartItem.variant.id, "count" to cartItem.count, "source" to analyticsParams.addSource.name, "type" to analyticsParams.addType.name)
    )

    override fun logCheckoutCreated(cartRepository: CartRepositoryInterface, checkoutRepository: CheckoutRepositoryInterface) =
        tracker.track("checkout_created", cartRepository.properties() + ("checkoutId" to checkoutRepository.checkout?.id))

    override fun logCheckoutCreatedV2(checkout: Checkout, checkoutType: CheckoutType) =
        tracker.track("checkout_started", mapOf("checkoutId" to checkout.id, "total" to checkout.total.toPlainString(), "type" to checkoutType.name))

    override fun logCartClosed(cartRepository: CartRepositoryInterface) = tracker.track("cart_closed", cartRepository.properties())

    private fun CartRepositoryInterface.properties() =
        mapOf("itemsCount" to itemsCountLiveData.value, "subtotal" to subtotalLiveData.value?.toPlainString())

    private fun BelvirexCollection.properties() = mapOf("collectionId" to id, "collectionName" to displayTitle)

    companion object {
        // Built once, on first use of the companion; getInstance always returns it, while
        // newInstance makes a separate helper on each call.
        private val instance = AnalyticsHelper(Tracker)

        fun getInstance(): AnalyticsInterface = instance

        fun newInstance(): AnalyticsInterface = AnalyticsHelper(Tracker)
    }
}

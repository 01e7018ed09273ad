/*
 * Keeps the cart's lines in one in-memory list and, after each change, republishes the lines,
 * their total count and their subtotal through LiveData. Every mutating method edits the list and
 * then calls changed. changed sets the products LiveData before it asks
 * CheckoutRepository.updateLines to sync the checkout, because the checkout's request reads that
 * published list. initCart reloads the lines from the collections data source in the selected
 * currency and clears the checkout before publishing.
 */
package co.belvirex.app.utils.repositories.cart

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import co.belvirex.app.models.CartAnalyticsParams
import co.belvirex.app.models.cart.CartItem
import co.belvirex.app.utils.analytics.AnalyticsHelper
import co.belvirex.app.utils.dataSources.shopify.collections.ShopifyCollectionsDataSource
import co.belvirex.app.utils.repositories.checkout.CheckoutRepository
import co.belvirex.app.utils.repositories.multicurrency.MultiCurrencyRepository
import co.belvirex.datamodel.helpers.RawIdHelper
import co.belvirex.utilities.Logger
import java.math.BigDecimal
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

object CartRepository : CartRepositoryInterface {
    private val items = mutableListOf<CartItem>()
    private val mutableProductsLiveData = MutableLiveData<List<CartItem>>(emptyList())
    private val mutableItemsCountLiveData = MutableLiveData(0)
    private val mutableSubtotalLiveData = MutableLiveData(BigDecimal.ZERO)

    override val productsLiveData: LiveData<List<CartItem>> = mutableProductsLiveData
    override val itemsCountLiveData: LiveData<Int> = mutableItemsCountLiveData
    override val subtotalLiveData: LiveData<BigDecimal> = mutableSubtotalLiveData

    /** The currency of the lines' prices; null for an empty cart. */
    fun currency(): String? = items.firstOrNull()?.variant?.priceV2?.currencyCode

    /** Adds the line, or its count to the line of the same variant. */
    suspend fun addProduct(product: CartItem, analyticsParams: CartAnalyticsParams) {
        // let returns Unit, not null, so a match never falls through to add. For example, adding
        // count 1 of a variant already held with count 2 leaves one line of count 3, and the
        // passed item itself is not stored.
        items.firstOrNull { it.variant.id == product.variant.id }?.let { it.count += product.count } ?: items.add(product)
        AnalyticsHelper.newInstance().logAddToCart(product, analyticsParams)
        // With a null handler, a checkout sync failure is only logged.
        changed(null)
    }

    override suspend fun removeItem(cartItem: CartItem, exceptionHandler: CoroutineExceptionHandler?) {
        // The list keeps its lines if no element equals cartItem, but changed still republishes
        // and syncs.
        items.remove(cartItem)
        changed(exceptionHandler)
    }

    override suspend fun addItemCount(cartItem: CartItem, analyticsParams: CartAnalyticsParams, exceptionHandler: CoroutineExceptionHandler) {
        // This mutates the passed object, so the published totals move only if it is the instance
        // held in the list.
        cartItem.count++
        AnalyticsHelper.newInstance().logAddToCart(cartItem, analyticsParams)
        changed(exceptionHandler)
    }

    override suspend fun decreaseItemCount(cartItem: CartItem, exceptionHandler: CoroutineExceptionHandler) {
        // A line at 0 stays in the list and adds nothing to the subtotal, and CheckoutRepository's
        // request leaves it out of the checkout.
        if (cartItem.count > 0) cartItem.count--
        changed(exceptionHandler)
    }

    /** A failed load is logged and keeps the lines as they were. */
    override suspend fun initCart() {
        if (items.isNotEmpty()) {
            try {
                // The raw product ids are de-duplicated, so a product with two variants in the
                // cart is asked for once. For example, lines of A, A and B give "A,B".
                val products = ShopifyCollectionsDataSource.getProducts(
                    items.map { RawIdHelper.rawId(it.product) }.distinct().joinToString(","),
                    MultiCurrencyRepository.currentSelectedCurrency
                )
                // A line is dropped when its product or its variant is missing from the answer;
                // its count and routeProtection carry over.
                val rebuilt = items.mapNotNull { item ->
                    val product = products.firstOrNull { it.id == item.product.id }
                    product?.variants?.edges?.firstOrNull { it.node.id == item.variant.id }?.let { CartItem(product, it.node, item.count, item.routeProtection) }
                }
                // The list is replaced only after the whole rebuild succeeded.
                items.clear()
                items.addAll(rebuilt)
            } catch (exception: Exception) {
                Logger.logError(Logger.getTAG(this), exception.message, exception)
            }
        }
        // This runs before changed, so updateLines finds no checkout id and returns, and the next
        // checkout() creates a new checkout.
        CheckoutRepository.clear()
        changed(null)
    }

    private suspend fun changed(exceptionHandler: CoroutineExceptionHandler?) {
        mutableProductsLiveData.value = items.toList()
        mutableItemsCountLiveData.value = items.sumOf { it.count }
        // Each line adds amount × count. For example, a price of 19.99 with a count of 2 adds
        // 39.98.
        mutableSubtotalLiveData.value = items.sumOf { it.variant.priceV2.amount.toBigDecimal() * it.count.toBigDecimal() }
        try {
            CheckoutRepository.updateLines()
        } catch (exception: Exception) {
            // The handler gets the calling coroutine's context; without a handler the error is
            // logged and not thrown.
            exceptionHandler?.handleException(coroutineContext, exception) ?: Logger.logError(Logger.getTAG(this), exception.message, exception)
        }
    }
}

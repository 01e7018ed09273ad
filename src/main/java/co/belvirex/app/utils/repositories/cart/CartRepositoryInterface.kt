package co.belvirex.app.utils.repositories.cart

import androidx.lifecycle.LiveData
import co.belvirex.app.models.CartAnalyticsParams
import co.belvirex.app.models.cart.CartItem
import java.math.BigDecimal
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * The cart's lines. A change that the checkout can't follow (such as a discount that no longer
 * applies) goes to the given exception handler.
 */
interface CartRepositoryInterface {
    val productsLiveData: LiveData<List<CartItem>>
    val itemsCountLiveData: LiveData<Int>
    val subtotalLiveData: LiveData<BigDecimal>

    suspend fun removeItem(cartItem: CartItem, exceptionHandler: CoroutineExceptionHandler? = null)

    suspend fun addItemCount(cartItem: CartItem, analyticsParams: CartAnalyticsParams, exceptionHandler: CoroutineExceptionHandler)

    /** Down to a count of 0, which keeps the line. */
    suspend fun decreaseItemCount(cartItem: CartItem, exceptionHandler: CoroutineExceptionHandler)

    /** Rebuilds the lines from the shop's current data, in the selected currency, dropping those whose variant is gone. */
    suspend fun initCart()
}

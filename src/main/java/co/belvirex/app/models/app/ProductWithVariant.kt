package co.belvirex.app.models.app

import co.belvirex.app.utils.helpers.countdowntimer.CountdownTimerStateHolder
import com.shopify.buy3.Storefront

/**
 * A product of a list, with whether it is a favourite and its launch countdown, if any.
 */
class ProductWithVariant(
    val product: Storefront.Product,
    var favorite: Boolean = false,
    var countdownTimerStateHolder: CountdownTimerStateHolder? = null
)

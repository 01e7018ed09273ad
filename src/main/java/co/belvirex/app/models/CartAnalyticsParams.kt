package co.belvirex.app.models

import com.belvirex.tracker.events.CartAddSource
import com.belvirex.tracker.events.CartAddType

/**
 * Where and how an item was added to the cart, for analytics.
 */
data class CartAnalyticsParams(val addSource: CartAddSource, val addType: CartAddType)

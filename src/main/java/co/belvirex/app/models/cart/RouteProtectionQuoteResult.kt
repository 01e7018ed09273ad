package co.belvirex.app.models.cart

import com.google.gson.annotations.SerializedName

/**
 * Order protection's quote for a cart: the premium to pay for it.
 */
data class RouteProtectionQuoteResult(@SerializedName("premium") val premium: Money? = null) {
    data class Money(
        @SerializedName("amount") val amount: String? = null,
        @SerializedName("currency") val currency: String? = null
    )
}

data class RouteProtectionQuoteResultAndIcon(
    val routeProtectionQuoteResult: RouteProtectionQuoteResult,
    val iconImage: String
)

package co.belvirex.app.models.checkout

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * The shop's checkout of the cart, with its prices in its currency.
 */
data class Checkout(
    @SerializedName("id") val id: String,
    @SerializedName("currencyCode") val currencyCode: String,
    @SerializedName("subtotal") val subtotal: BigDecimal,
    @SerializedName("total") val total: BigDecimal,
    @SerializedName("discount") val discount: Discount? = null,
    @SerializedName("giftCards") val giftCards: List<AppliedGiftCard> = emptyList(),
    @SerializedName("email") val email: String? = null,
    @SerializedName("shippingAddress") val shippingAddress: CheckoutAddress? = null,
    @SerializedName("billingAddress") val billingAddress: CheckoutAddress? = null,
    @SerializedName("webUrl") val webUrl: String? = null,
    /** Set when a change dropped the discount, with why. */
    @SerializedName("warning") val warning: String? = null
) {
    data class Discount(@SerializedName("code") val code: String, @SerializedName("amount") val amount: BigDecimal)

    data class AppliedGiftCard(@SerializedName("lastCharacters") val lastCharacters: String, @SerializedName("amountUsed") val amountUsed: BigDecimal)

    /** The discount code while it applies to the cart. */
    val firstDiscountCodeIfApplicable: String?
        get() = discount?.code
}

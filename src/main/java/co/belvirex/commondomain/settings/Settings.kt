/*
 * Server-side feature settings of the app, parsed by Gson, with two nested groups for checkout
 * options and the gift engine. Every field is nullable with a null default, so an absent key stays
 * null and callers decide what null means.
 */
package co.belvirex.commondomain.settings

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Each Boolean flag has three states: true, false, or null when its key is absent.
 */
data class Settings(
    @Expose
    @SerializedName("themeOptions")
    val themeOptions: ThemeOptions? = null,
    @Expose
    @SerializedName("isAccountCreationEnabled")
    val isAccountCreationEnabled: Boolean? = null,
    @Expose
    @SerializedName("isWishlistEnabled")
    val isWishlistEnabled: Boolean? = null,
    @Expose
    @SerializedName("productPageBlocks")
    val productPageBlocks: List<RawPDPBlock>? = null,
    /** The payment types offered at checkout (such as "WEB" or "SHOP_PAY"). */
    @Expose
    @SerializedName("checkoutOptions")
    val checkoutOptions: List<CheckoutOptionSettings>? = null,
    @Expose
    @SerializedName("isSignInRequiredForCheckout")
    val isSignInRequiredForCheckout: Boolean? = null,
    @Expose
    @SerializedName("areDiscountsEnabled")
    val areDiscountsEnabled: Boolean? = null,
    @Expose
    @SerializedName("areGiftCardsEnabled")
    val areGiftCardsEnabled: Boolean? = null,
    @Expose
    @SerializedName("isStorePickupEnabled")
    val isStorePickupEnabled: Boolean? = null,
    @Expose
    @SerializedName("giftEngine")
    val giftEngine: GiftEngineSettings? = null
)

/**
 * One entry of checkoutOptions. The payment type stays raw text rather than an enum, so an unknown
 * type still parses.
 */
data class CheckoutOptionSettings(
    @Expose
    @SerializedName("paymentType")
    val paymentType: String? = null
)

/**
 * Gift engine settings; a missing isEnabled stays null.
 */
data class GiftEngineSettings(
    @Expose
    @SerializedName("isEnabled")
    val isEnabled: Boolean? = null,
    @Expose
    @SerializedName("cartBannerImageUrl")
    val cartBannerImageUrl: String? = null
)

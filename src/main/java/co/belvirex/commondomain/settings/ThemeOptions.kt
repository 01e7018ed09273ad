/*
 * Theme and feature switches read from the settings JSON, all of them nullable.
 */
package co.belvirex.commondomain.settings

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * onboardingEnabled is private, so callers go through isOnboardingEnabled, which turns null into
 * false. The other flags are exposed raw, with null left to the caller.
 */
data class ThemeOptions(
    @Expose
    @SerializedName("isOnboardingEnabled")
    private val onboardingEnabled: Boolean? = null,
    @Expose
    @SerializedName("merchantThemeAccent")
    val merchantThemeAccent: String? = null,
    @Expose
    @SerializedName("isBarcodeScannerEnabled")
    val isBarcodeScannerEnabled: Boolean? = null,
    @Expose
    @SerializedName("isPhotoSearchEnabled")
    val isPhotoSearchEnabled: Boolean? = null,
    @Expose
    @SerializedName("isShopPayEnabledCart")
    val isShopPayEnabledCart: Boolean? = null,
    @Expose
    @SerializedName("hideCheckoutLoyaltyIcon")
    val hideCheckoutLoyaltyIcon: Boolean? = null,
    @Expose
    @SerializedName("isAddFavoritedFromCartEnabled")
    val isAddFavoritedFromCartEnabled: Boolean? = null,
    @Expose
    @SerializedName("isFavoriteSwipeInCartEnable")
    val isFavoriteSwipeInCartEnable: Boolean? = null
) {
    /**
     * Only an explicit true enables onboarding; false and an absent key both give false.
     */
    fun isOnboardingEnabled(): Boolean = onboardingEnabled == true
}

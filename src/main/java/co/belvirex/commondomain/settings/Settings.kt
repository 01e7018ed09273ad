package co.belvirex.commondomain.settings

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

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
    val productPageBlocks: List<RawPDPBlock>? = null
)

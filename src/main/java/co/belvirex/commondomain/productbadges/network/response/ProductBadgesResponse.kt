package co.belvirex.commondomain.productbadges.network.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The consumer badges of an app; a missing list reads as empty.
 */
data class ProductBadgesResponse(
    @Expose
    @SerializedName("badges")
    val badges: List<ProductBadge> = emptyList()
)

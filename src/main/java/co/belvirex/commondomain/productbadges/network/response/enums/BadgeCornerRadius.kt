package co.belvirex.commondomain.productbadges.network.response.enums

import com.google.gson.annotations.SerializedName

/**
 * An unknown value reads as null.
 */
enum class BadgeCornerRadius {
    @SerializedName("square")
    SQUARE,

    @SerializedName("rounded")
    ROUNDED,

    @SerializedName("pill")
    PILL
}

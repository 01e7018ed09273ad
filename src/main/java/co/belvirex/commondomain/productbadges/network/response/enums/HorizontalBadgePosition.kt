package co.belvirex.commondomain.productbadges.network.response.enums

import com.google.gson.annotations.SerializedName

/**
 * An unknown value reads as null.
 */
enum class HorizontalBadgePosition {
    @SerializedName("left")
    LEFT,

    @SerializedName("center")
    CENTER,

    @SerializedName("right")
    RIGHT
}

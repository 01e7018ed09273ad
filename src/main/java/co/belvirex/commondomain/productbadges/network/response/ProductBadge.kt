/*
 * Gson model for one product badge: its position, corner radius, colour strings, tag lists and
 * text. The path id is substituted into the badging endpoint, and the JSON response is parsed into
 * these fields.
 */
package co.belvirex.commondomain.productbadges.network.response

import co.belvirex.commondomain.productbadges.network.response.enums.BadgeCornerRadius
import co.belvirex.commondomain.productbadges.network.response.enums.HorizontalBadgePosition

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so Kotlin generates a no-argument constructor, and Gson keeps
 * emptyList for tags and excludeTags when the JSON leaves them out.
 */
data class ProductBadge(
    @Expose
    @SerializedName("id")
    val id: String? = null,
    @Expose
    @SerializedName("horizontalPosition")
    val horizontalPosition: HorizontalBadgePosition? = null,
    @Expose
    @SerializedName("cornerRadius")
    val cornerRadius: BadgeCornerRadius? = null,
    @Expose
    @SerializedName("fontColor")
    val fontColor: String? = null,
    @Expose
    @SerializedName("backgroundColor")
    val backgroundColor: String? = null,
    @Expose
    @SerializedName("tags")
    val tags: List<String> = emptyList(),
    @Expose
    @SerializedName("excludeTags")
    val excludeTags: List<String> = emptyList(),
    @Expose
    @SerializedName("text")
    val text: BadgeText? = null
)

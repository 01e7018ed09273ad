package co.belvirex.commondomain.settings

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One value of a filter category, with how many products have it. Whether the user chose it is kept
 * apart from the value, so a chosen filter still equals the same value unchosen.
 */
data class Filter(
    @Expose
    @SerializedName("title")
    val title: String,
    @Expose
    @SerializedName("amount")
    val amount: Int? = null
) {
    @Transient
    var isSelected: Boolean = false
}

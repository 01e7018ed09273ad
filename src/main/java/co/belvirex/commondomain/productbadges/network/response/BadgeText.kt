/*
 * Gson-mapped badge text whose description is null when the JSON omits it.
 */
package co.belvirex.commondomain.productbadges.network.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class BadgeText(
    @Expose
    @SerializedName("description")
    val description: String? = null
)

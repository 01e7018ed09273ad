/*
 * A filter category from JSON: its title and the values that can be chosen in it.
 */
package co.belvirex.commondomain.settings

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * When the filters key is absent, the list is empty.
 */
data class FilterCategory(
    @Expose
    @SerializedName("title")
    val title: String,
    @Expose
    @SerializedName("filters")
    val filters: List<Filter> = emptyList()
)

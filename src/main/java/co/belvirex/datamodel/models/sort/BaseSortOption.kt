package co.belvirex.datamodel.models.sort

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A way to order products: the key the shop sorts by and the title shown.
 */
open class BaseSortOption(
    @SerializedName("key") val key: String,
    @SerializedName("title") val title: String
) : Serializable

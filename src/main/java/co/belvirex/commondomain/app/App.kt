/*
 * The app's identity as Gson reads it from the configuration JSON.
 */
package co.belvirex.commondomain.app

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every field has a null default, so a key missing from the JSON stays null.
 */
data class App(
    @Expose
    @SerializedName("id")
    val id: String? = null,
    @Expose
    @SerializedName("name")
    val name: String? = null,
    @Expose
    @SerializedName("shopifyStore")
    val shopifyStore: String? = null,
    @Expose
    @SerializedName("currencyCode")
    val currencyCode: String? = null
)

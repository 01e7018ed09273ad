package co.belvirex.commondomain.app

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Which outside services the app uses; a missing flag means off.
 */
data class Integrations(
    @Expose
    @SerializedName("algolia")
    val algolia: Boolean? = null,
    @Expose
    @SerializedName("subscriptions")
    val subscriptions: Boolean? = null,
    @Expose
    @SerializedName("orderProtection")
    val orderProtection: Boolean? = null
)

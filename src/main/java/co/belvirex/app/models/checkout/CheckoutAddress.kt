/*
 * A postal address on the checkout, as Gson reads it from the JSON keys named in its annotations.
 */
package co.belvirex.app.models.checkout

import com.google.gson.annotations.SerializedName

/**
 * Every field is optional and defaults to null.
 */
data class CheckoutAddress(
    @SerializedName("firstName") val firstName: String? = null,
    @SerializedName("lastName") val lastName: String? = null,
    @SerializedName("address1") val address1: String? = null,
    @SerializedName("city") val city: String? = null,
    @SerializedName("zip") val zip: String? = null,
    @SerializedName("country") val country: String? = null,
    @SerializedName("email") val email: String? = null
)

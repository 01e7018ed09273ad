package co.belvirex.datamodel.models.commerce

import java.io.Serializable

/**
 * A shop collection as the app shows it.
 */
data class BelvirexCollection(
    val id: String,
    val handle: String?,
    val displayTitle: String
) : Serializable

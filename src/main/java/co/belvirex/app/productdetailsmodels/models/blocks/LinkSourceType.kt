/*
 * Parses a link block's target kind from settings text, ignoring case; null or unknown text gives
 * null.
 */
package co.belvirex.app.productdetailsmodels.models.blocks

/**
 * What a link block opens.
 */
enum class LinkSourceType {
    URL,
    PAGE,
    COLLECTION,
    PRODUCT;

    companion object {
        fun fromString(value: String?): LinkSourceType? = enumFromString<LinkSourceType>(value)
    }
}

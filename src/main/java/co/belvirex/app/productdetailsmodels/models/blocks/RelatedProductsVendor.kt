/*
 * Reads the recommendation vendor from settings text, ignoring case; unknown or null text yields
 * null.
 */
package co.belvirex.app.productdetailsmodels.models.blocks

/**
 * Who recommends the related products.
 */
enum class RelatedProductsVendor {
    SHOPIFY,
    NOSTO;

    companion object {
        fun fromString(value: String?): RelatedProductsVendor? = enumFromString<RelatedProductsVendor>(value)
    }
}

package co.belvirex.app.productdetailsmodels.models.blocks

/**
 * Where a tap on an image banner leads.
 */
enum class ImageBannerDestination {
    NONE,
    URL,
    PAGE,
    COLLECTION,
    PRODUCT;

    companion object {
        fun fromString(value: String?): ImageBannerDestination? = enumFromString<ImageBannerDestination>(value)
    }
}

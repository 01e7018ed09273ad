package co.belvirex.app.productdetailsmodels.models.blocks

/**
 * How a block shows its content.
 */
enum class DisplayMethod {
    INLINE,
    ACCORDION,
    MODAL,
    WEBVIEW;

    companion object {
        fun fromString(value: String?): DisplayMethod? = enumFromString<DisplayMethod>(value)
    }
}

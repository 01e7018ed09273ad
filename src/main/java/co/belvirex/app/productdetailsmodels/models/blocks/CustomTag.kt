package co.belvirex.app.productdetailsmodels.models.blocks

/**
 * A merchant-defined tag pill: the product tags it matches, its label and colour ints (null when
 * the settings give none or an unreadable one).
 */
data class CustomTag(
    val tags: List<String>,
    val displayName: String?,
    val textColor: Int?,
    val backgroundColor: Int?
)

package co.belvirex.app.productdetailsmodels.models.blocks

/**
 * Which relation to the product a Nosto recommendation follows.
 */
enum class NostoRelationship {
    RELATED,
    BOUGHT_TOGETHER,
    VIEWED_TOGETHER;

    companion object {
        fun fromString(value: String?): NostoRelationship? = enumFromString<NostoRelationship>(value)
    }
}

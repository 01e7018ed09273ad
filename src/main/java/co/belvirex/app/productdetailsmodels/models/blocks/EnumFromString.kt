package co.belvirex.app.productdetailsmodels.models.blocks

/**
 * The constant named by [value], whatever its case; null for null or an unknown name.
 */
internal inline fun <reified T : Enum<T>> enumFromString(value: String?): T? =
    enumValues<T>().firstOrNull { it.name.equals(value, ignoreCase = true) }

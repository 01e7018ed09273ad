package co.belvirex.app.models.filter

import co.belvirex.commondomain.settings.FilterCategory
import co.belvirex.datamodel.models.commerce.BelvirexCollection

/**
 * The filters chosen for a collection's or a search's products: each category with its chosen values.
 */
sealed class FilterQuery {
    abstract val filterCategories: List<FilterCategory>

    val hasFilters: Boolean
        get() = filterCategories.any { it.filters.isNotEmpty() }

    data class Collection(
        val collection: BelvirexCollection,
        override val filterCategories: List<FilterCategory> = emptyList()
    ) : FilterQuery()

    data class Search(
        val query: String,
        override val filterCategories: List<FilterCategory> = emptyList()
    ) : FilterQuery()
}

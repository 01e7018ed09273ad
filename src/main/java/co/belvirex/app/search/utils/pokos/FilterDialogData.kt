/*
 * Carries a collection's or a search's filter state into the filter dialog, with one subclass for
 * each source.
 */
package co.belvirex.app.search.utils.pokos

import co.belvirex.commondomain.settings.Filter
import co.belvirex.commondomain.settings.FilterCategory
import co.belvirex.datamodel.models.commerce.BelvirexCollection

/**
 * What the filter dialog opens with: the categories to offer and the filters already applied.
 */
sealed class FilterDialogData {
    /**
     * For a search, the sheet's view model marks a category's filter as chosen when its title
     * equals the title of one of these.
     */
    abstract val appliedFilters: List<Filter>
    abstract val filterCategories: List<FilterCategory>

    class Collection(
        val collection: BelvirexCollection,
        override val appliedFilters: List<Filter>,
        override val filterCategories: List<FilterCategory>
    ) : FilterDialogData()

    class Search(
        val query: String,
        override val appliedFilters: List<Filter>,
        override val filterCategories: List<FilterCategory>
    ) : FilterDialogData()
}

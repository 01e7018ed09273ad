package co.belvirex.app.search.modules.filters

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import co.belvirex.app.BelvirexBaseApplication
import co.belvirex.app.models.filter.FilterQuery
import co.belvirex.app.search.utils.pokos.FilterDialogData
import co.belvirex.commondomain.settings.Filter
import co.belvirex.commondomain.settings.FilterCategory

/**
 * The search filter sheet: the categories offered, the values chosen, and on apply the FilterQuery of
 * the chosen values, handed to the callback given to init.
 */
class FilterDialogBottomSheetViewModel(belvirexApp: BelvirexBaseApplication) : AndroidViewModel(belvirexApp) {
    val filterCategoriesLiveData = MutableLiveData<List<FilterCategory>?>()
    val updateCategoriesLiveData = MutableLiveData<List<FilterCategory>>()

    private var applyFiltersCallback: ((FilterQuery) -> Unit)? = null
    private var query = ""
    private var categories: List<FilterCategory> = emptyList()

    fun init(applyFilters: (FilterQuery) -> Unit) {
        applyFiltersCallback = applyFilters
    }

    /**
     * Offers the data's categories, with the applied filters chosen. They are posted, so the sheet
     * shows them (or its error state) after it has set up its buttons.
     */
    fun updateFilterCategories(filterDialogData: FilterDialogData.Search) {
        query = filterDialogData.query
        val applied = filterDialogData.appliedFilters.map { it.title }.toSet()
        categories = filterDialogData.filterCategories
        categories.forEach { category -> category.filters.forEach { it.isSelected = it.title in applied } }
        filterCategoriesLiveData.postValue(categories)
    }

    fun onFilterOptionSelected(categoryTitle: String, filter: Filter) {
        filter.isSelected = !filter.isSelected
        updateCategoriesLiveData.value = categories.filter { it.title == categoryTitle }
    }

    fun clearFilters() {
        categories.forEach { category -> category.filters.forEach { it.isSelected = false } }
        updateCategoriesLiveData.value = categories
    }

    fun applyFilters() {
        applyFiltersCallback?.invoke(
            FilterQuery.Search(
                query,
                categories.map { category -> category.copy(filters = category.filters.filter { it.isSelected }) }
                    .filter { it.filters.isNotEmpty() }
            )
        )
    }
}

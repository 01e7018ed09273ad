/*
 * Shows one row per FilterCategory, each backed by its own SearchFilterAdapter built once at
 * construction and passed to SearchFilterCategoryViewHolder on bind. A tap on a filter inside a
 * row reaches onFilterClick with that category's title and the filter.
 */
package co.belvirex.app.search.utils.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.belvirex.app.search.utils.viewholders.SearchFilterCategoryViewHolder
import co.belvirex.commondomain.settings.Filter
import co.belvirex.commondomain.settings.FilterCategory

class SearchFilterCategoryAdapter(
    filterCategories: List<FilterCategory>,
    private val onFilterClick: (String, Filter) -> Unit
) : RecyclerView.Adapter<SearchFilterCategoryViewHolder>() {
    /**
     * The lambda captures the construction-time category, so the title sent on a click stays that
     * one even after updateCategories swaps the child's filterCategory.
     */
    private val searchFilterAdapters: ArrayList<SearchFilterAdapter> = arrayListOf(
        *filterCategories.map { filterCategory ->
            SearchFilterAdapter(filterCategory) { filter ->
                onFilterClick(filterCategory.title, filter)
            }
        }.toTypedArray()
    )

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): SearchFilterCategoryViewHolder {
        return SearchFilterCategoryViewHolder(parent)
    }

    override fun getItemCount(): Int {
        return searchFilterAdapters.size
    }

    override fun onBindViewHolder(
        viewHolder: SearchFilterCategoryViewHolder, position: Int
    ) {
        searchFilterAdapters[position].let {
            viewHolder.setupView(it)
        }
    }

    fun updateCategories(categories: List<FilterCategory>) {
        categories.forEach { category ->
            val position = searchFilterAdapters.indexOfFirst { it.filterCategory == category }
            if (position != -1) {
                searchFilterAdapters[position].filterCategory = category
                notifyItemChanged(position)
            }
        }
    }
}

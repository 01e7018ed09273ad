/*
 * Shows FilterCategory rows through FilterCategoryViewHolder, handing each holder the shared
 * FilterViewModel, and refreshes matching rows in place when updateCategories gets new data.
 */
package co.belvirex.app.search.utils.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.belvirex.app.search.modules.filters.FilterViewModel
import co.belvirex.app.search.utils.viewholders.FilterCategoryViewHolder
import co.belvirex.commondomain.settings.FilterCategory

/**
 * filterCategories is public and mutable; assigning a new list to it triggers no notify call from
 * this class.
 */
class FilterCategoryAdapter(
    var filterCategories: ArrayList<FilterCategory>,
    private val viewModel: FilterViewModel,
) : RecyclerView.Adapter<FilterCategoryViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): FilterCategoryViewHolder {
        return FilterCategoryViewHolder(parent)
    }

    override fun getItemCount(): Int = filterCategories.size

    override fun onBindViewHolder(
        viewHolder: FilterCategoryViewHolder,
        position: Int,
    ) {
        filterCategories[position].let {
            viewHolder.setupView(data = it, viewModel = viewModel)
        }
    }

    /**
     * Only the first element equal to each incoming category is replaced and only its row is
     * notified; categories with no match are dropped. Example: [A, B] with input [B] replaces
     * index 1 and calls notifyItemChanged(1).
     */
    fun updateCategories(categories: List<FilterCategory>) {
        categories.forEach { category ->
            val position = filterCategories.indexOfFirst { it == category }
            if (position != -1) {
                filterCategories[position] = category
                notifyItemChanged(position)
            }
        }
    }
}

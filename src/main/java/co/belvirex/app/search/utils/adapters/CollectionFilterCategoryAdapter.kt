/*
 * Lists FilterCategory rows, each bound by CollectionFilterCategoryViewHolder with the shared
 * FilterViewModel, and lets callers refresh single rows in place through updateCategories.
 */
package co.belvirex.app.search.utils.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.belvirex.app.search.modules.filters.FilterViewModel
import co.belvirex.app.search.utils.viewholders.CollectionFilterCategoryViewHolder
import co.belvirex.commondomain.settings.FilterCategory

class CollectionFilterCategoryAdapter(
    var filterCategories: ArrayList<FilterCategory>,
    private val viewModel: FilterViewModel,
) : RecyclerView.Adapter<CollectionFilterCategoryViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): CollectionFilterCategoryViewHolder {
        return CollectionFilterCategoryViewHolder(parent)
    }

    override fun getItemCount(): Int = filterCategories.size

    override fun onBindViewHolder(
        viewHolder: CollectionFilterCategoryViewHolder,
        position: Int,
    ) {
        filterCategories[position].let {
            viewHolder.setupView(data = it, viewModel = viewModel)
        }
    }

    /**
     * Replaces the first current element equal to each incoming category and notifies only that
     * row; unmatched categories are skipped, so nothing is inserted or removed. Example: with [A,
     * B, C] and input [B, D], index 1 is replaced, notifyItemChanged(1) fires, and D is ignored.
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

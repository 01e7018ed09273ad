package co.belvirex.app.search.utils.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.belvirex.app.search.utils.viewholders.SearchFilterViewHolder
import co.belvirex.commonandroid.extensions.view.setSafeOnClickListener
import co.belvirex.commondomain.settings.Filter
import co.belvirex.commondomain.settings.FilterCategory

/**
 * The click callback gets only the filter. Which category it belongs to is fixed by whoever builds
 * this adapter.
 */
class SearchFilterAdapter(
    var filterCategory: FilterCategory,
    var isCategoryExpanded: Boolean = false,
    private val onFilterClick: (Filter) -> Unit,
) : RecyclerView.Adapter<SearchFilterViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): SearchFilterViewHolder {
        return SearchFilterViewHolder(parent)
    }

    /**
     * The count follows filterCategory, so after replacing it the owner must notify for the rows
     * to redraw.
     */
    override fun getItemCount(): Int = filterCategory.filters.size

    override fun onBindViewHolder(
        viewHolder: SearchFilterViewHolder,
        position: Int,
    ) {
        filterCategory.filters[position].let { filter ->
            viewHolder.setupView(data = filter)
            // A null amount counts as 0, so those filters also get no listener; a recycled row
            // loses the one of the filter it showed before.
            if ((filter.amount ?: 0) > 0) { // filters with a count of 0 can't be clicked
                viewHolder.itemView.setSafeOnClickListener {
                    onFilterClick(filter)
                }
            } else viewHolder.itemView.setOnClickListener(null)
        }
    }
}

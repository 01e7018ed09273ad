/*
 * Binds a fixed list of Filter values to FilterViewHolder rows and sends a tap on a row to
 * FilterViewModel.onFilterClick with that row's filter; the row count is the size of the list
 * given at construction.
 */
package co.belvirex.app.search.utils.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.belvirex.app.search.modules.filters.FilterViewModel
import co.belvirex.app.search.utils.viewholders.FilterViewHolder
import co.belvirex.commonandroid.extensions.view.setSafeOnClickListener
import co.belvirex.commondomain.settings.Filter

class FilterAdapter(
    private val filters: List<Filter>,
    private val viewModel: FilterViewModel,
) : RecyclerView.Adapter<FilterViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): FilterViewHolder {
        return FilterViewHolder(parent)
    }

    override fun getItemCount(): Int = filters.size

    override fun onBindViewHolder(
        viewHolder: FilterViewHolder,
        position: Int,
    ) {
        filters[position].let { filter ->
            viewHolder.setupView(filter = filter)
            // Set anew on each bind with a closure holding this position's filter, so a reused
            // view reports its current filter.
            viewHolder.itemView.setSafeOnClickListener {
                viewModel.onFilterClick(filter)
            }
        }
    }
}

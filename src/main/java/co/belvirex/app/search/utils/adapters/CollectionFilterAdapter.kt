/*
 * Shows a fixed list of Filter items, one CollectionFilterViewHolder per row, and sends a tap on a
 * row to FilterViewModel.onFilterClick with that row's filter. The list is set at construction and
 * never changed here, so the row count is always filters.size.
 */
package co.belvirex.app.search.utils.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.belvirex.app.search.modules.filters.FilterViewModel
import co.belvirex.app.search.utils.viewholders.CollectionFilterViewHolder
import co.belvirex.commonandroid.extensions.view.setSafeOnClickListener
import co.belvirex.commondomain.settings.Filter

class CollectionFilterAdapter(
    private val filters: List<Filter>,
    private val viewModel: FilterViewModel,
) : RecyclerView.Adapter<CollectionFilterViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): CollectionFilterViewHolder {
        return CollectionFilterViewHolder(parent)
    }

    override fun getItemCount(): Int = filters.size

    override fun onBindViewHolder(
        viewHolder: CollectionFilterViewHolder,
        position: Int,
    ) {
        filters[position].let { filter ->
            viewHolder.setupView(filter = filter)
            // Set on every bind with a closure over this position's filter, so a recycled view
            // reports the filter it now shows.
            viewHolder.itemView.setSafeOnClickListener {
                viewModel.onFilterClick(filter)
            }
        }
    }
}

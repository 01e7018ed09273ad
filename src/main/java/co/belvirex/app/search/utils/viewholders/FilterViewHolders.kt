/*
 * Builds the filter sheet's list rows. Each category row shows its title over a nested list of its
 * values, and each value row is a checked text that shows whether that filter is chosen. Plain and
 * collection category rows make their own value adapter from a FilterViewModel on each bind, while
 * the caller hands a search category row a ready SearchFilterAdapter.
 */
package co.belvirex.app.search.utils.viewholders

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.belvirex.app.search.R
import co.belvirex.app.search.modules.filters.FilterViewModel
import co.belvirex.app.search.utils.adapters.CollectionFilterAdapter
import co.belvirex.app.search.utils.adapters.FilterAdapter
import co.belvirex.app.search.utils.adapters.SearchFilterAdapter
import co.belvirex.commondomain.settings.Filter
import co.belvirex.commondomain.settings.FilterCategory

/**
 * attachToRoot is false because RecyclerView attaches item views itself; the parent only supplies
 * layout params.
 */
private fun ViewGroup.inflate(layout: Int) = LayoutInflater.from(context).inflate(layout, this, false)

/** A filter value, checked when chosen. */
open class FilterViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(parent.inflate(R.layout.item_filter)) {
    // The root of item_filter must be a CheckedTextView for the cast below.
    fun setupView(filter: Filter) {
        (itemView as CheckedTextView).apply {
            text = filter.title
            isChecked = filter.isSelected
        }
    }
}

class CollectionFilterViewHolder(parent: ViewGroup) : FilterViewHolder(parent)

/** A search filter value with its count. */
class SearchFilterViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(parent.inflate(R.layout.item_filter)) {
    fun setupView(data: Filter) {
        (itemView as CheckedTextView).apply {
            // A missing amount shows as zero, so a filter titled Red with no amount reads "Red
            // (0)".
            text = "${data.title} (${data.amount ?: 0})"
            isChecked = data.isSelected
        }
    }
}

/** A category's title above the list of its values. */
abstract class BaseFilterCategoryViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(parent.inflate(R.layout.item_filter_category)) {
    protected val title: TextView = itemView.findViewById(R.id.categoryTitle)
    protected val filters: RecyclerView = itemView.findViewById(R.id.categoryFilters)
}

open class FilterCategoryViewHolder(parent: ViewGroup) : BaseFilterCategoryViewHolder(parent) {
    /**
     * An overridable factory for the values' adapter; a new adapter is made on each bind.
     */
    protected open fun filterAdapter(filters: List<Filter>, viewModel: FilterViewModel): RecyclerView.Adapter<*> =
        FilterAdapter(filters, viewModel)

    fun setupView(data: FilterCategory, viewModel: FilterViewModel) {
        title.text = data.title
        filters.adapter = filterAdapter(data.filters, viewModel)
    }
}

class CollectionFilterCategoryViewHolder(parent: ViewGroup) : FilterCategoryViewHolder(parent) {
    override fun filterAdapter(filters: List<Filter>, viewModel: FilterViewModel): RecyclerView.Adapter<*> =
        CollectionFilterAdapter(filters, viewModel)
}

/** A search category row: its title and its own child list, redrawn on each bind. */
class SearchFilterCategoryViewHolder(parent: ViewGroup) : BaseFilterCategoryViewHolder(parent) {
    fun setupView(adapter: SearchFilterAdapter) {
        title.text = adapter.filterCategory.title
        filters.adapter = adapter
        // Because the caller owns the adapter, this notify redraws its rows with the filters'
        // current isSelected even when the same adapter is set again.
        adapter.notifyDataSetChanged()
    }
}

/*
 * Backs the sort sheet's list view with one checkable row per sort option, drawing the row at
 * selectedIndex as checked.
 */
package co.belvirex.app.search.utils.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckedTextView
import co.belvirex.app.search.R
import co.belvirex.datamodel.models.sort.BaseSortOption

/**
 * The sort options, one of them checked (the first until a row is tapped); a tap reports its index
 * and option.
 */
class SortSearchAdapter(
    private val context: Context,
    private val onItemClick: (Int, BaseSortOption) -> Unit,
    private val items: List<BaseSortOption>
) : BaseAdapter() {
    /**
     * Tapping a row does not change this; the caller sets it from onItemClick, and the setter
     * redraws every row so that only the new index shows checked.
     */
    var selectedIndex: Int = 0
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): BaseSortOption = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        ((convertView ?: LayoutInflater.from(context).inflate(R.layout.item_sort_option, parent, false)) as CheckedTextView).apply {
            text = items[position].title
            isChecked = position == selectedIndex
            setOnClickListener { onItemClick(position, items[position]) }
        }
}

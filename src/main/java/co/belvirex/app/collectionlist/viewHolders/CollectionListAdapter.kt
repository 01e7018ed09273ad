/*
 * Feeds a RecyclerView with a fixed search bar row at position 0 and one row per collection item
 * after it. The view type is the layout id itself, so onCreateViewHolder inflates it directly.
 * Binding wires the search bar to its listener and shows the scanner and photo buttons from flags
 * fixed at construction. setCollectionItems replaces the list and redraws the rows.
 */
package co.belvirex.app.collectionlist.viewHolders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.belvirex.app.collectionlist.CollectionItem
import co.belvirex.app.collectionlist.R
import co.belvirex.app.collectionlist.listeners.OnCollectionItemClickListener
import co.belvirex.commonandroid.extensions.view.setSafeOnClickListener
import co.belvirex.commonandroid.extensions.view.setVisible
import co.belvirex.commonui.listeners.SearchBarListener
import com.bumptech.glide.RequestManager

/**
 * The browse list: a search bar row (with the barcode and photo search buttons the flags allow), then
 * one row per collection item.
 */
class CollectionListAdapter(
    private val requestManager: RequestManager,
    private val onCollectionItemClickListener: OnCollectionItemClickListener,
    private val searchBarListener: SearchBarListener,
    private val showBarcodeScanner: Boolean,
    private val showPhotoSearch: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var collectionItems: List<CollectionItem> = emptyList()

    fun setCollectionItems(items: List<CollectionItem>) {
        collectionItems = items
        // Redraws every row, the search row included.
        notifyDataSetChanged()
    }

    /**
     * One more than the items, for the search row.
     */
    override fun getItemCount(): Int = collectionItems.size + 1

    /**
     * Returns layout resource ids, which onCreateViewHolder inflates as given.
     */
    override fun getItemViewType(position: Int): Int = if (position == 0) R.layout.item_collection_search else R.layout.item_collection

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        if (position == 0) {
            view.findViewById<View>(R.id.searchBar).setSafeOnClickListener { searchBarListener.onSearchBarClicked(it) }
            view.findViewById<View>(R.id.barcodeScannerButton).setVisible(showBarcodeScanner)
            view.findViewById<View>(R.id.photoSearchButton).setVisible(showPhotoSearch)
        } else {
            // Offsets past the search row, so position 1 shows the first item.
            val item = collectionItems[position - 1]
            view.findViewById<TextView>(R.id.collectionTitle).text = item.title
            // The menu item's own image wins; the collection's image is the fallback.
            requestManager.load(item.navigationItem?.imageUrl ?: item.collection.image?.url)
                .into(view.findViewById<ImageView>(R.id.collectionImage))
            view.setSafeOnClickListener { onCollectionItemClickListener.onCollectionItemClick(item) }
        }
    }
}

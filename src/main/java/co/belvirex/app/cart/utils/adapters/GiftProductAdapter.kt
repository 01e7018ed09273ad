/*
 * Shows the gift list from GiftProductItem values: each row's title, first image and selected
 * state, with a tap passing that row's item to the callback. DiffUtil matches rows by product id
 * and rebinds a row when its selected flag changes, so the new list posted after a selection
 * redraws just the affected rows.
 */
package co.belvirex.app.cart.utils.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import co.belvirex.app.cart.R
import co.belvirex.app.cart.utils.pokos.GiftProductItem
import com.bumptech.glide.RequestManager

/**
 * The gifts to choose from, the chosen one marked; a tap reports the gift.
 */
class GiftProductAdapter(
    private val requestManager: RequestManager,
    private val onGiftProductClick: (GiftProductItem) -> Unit
) : ListAdapter<GiftProductItem, RecyclerView.ViewHolder>(DIFF) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_gift_product, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // The chosen gift is marked through the row view's selected state.
        holder.itemView.isSelected = item.selected
        holder.itemView.findViewById<TextView>(R.id.giftProductTitle).text = item.product.title
        requestManager.load(item.product.images.firstOrNull()?.url).into(holder.itemView.findViewById<ImageView>(R.id.giftProductImage))
        holder.itemView.setOnClickListener { onGiftProductClick(item) }
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<GiftProductItem>() {
            // Contents compare only the selected flag, so other changes to a gift with the same id
            // do not rebind its row.
            override fun areItemsTheSame(oldItem: GiftProductItem, newItem: GiftProductItem) = oldItem.product.id == newItem.product.id

            override fun areContentsTheSame(oldItem: GiftProductItem, newItem: GiftProductItem) = oldItem.selected == newItem.selected
        }
    }
}

/*
 * Shows a product's options as rows, each a name above a strip of checkable value chips.
 * setProductOptions replaces the whole list and redraws every row. A tap on a chip is passed to
 * the listener with the option's name and value, and the checked chip changes only when the caller
 * sends a new list. Rows keep no holder fields, so each bind looks its views up again.
 */
package co.belvirex.app.utils.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.belvirex.app.R
import co.belvirex.app.utils.pokos.viewobjects.QuickOpenProductOptionViewItem

/** Told which value of which option the shopper picked. */
interface OnProductOptionSelectedListener {
    fun onProductOptionSelected(optionName: String, value: String)
}

/**
 * One row per product option: its name and its values, the chosen one checked.
 */
class BaseQuickOpenProductOptionAdapter(
    private val listener: OnProductOptionSelectedListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var productOptions: List<QuickOpenProductOptionViewItem> = emptyList()

    fun setProductOptions(productOptions: List<QuickOpenProductOptionViewItem>) {
        this.productOptions = productOptions
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = productOptions.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_product_option, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val option = productOptions[position]
        holder.itemView.findViewById<TextView>(R.id.optionName).text = option.name
        holder.itemView.findViewById<LinearLayout>(R.id.optionValues).apply {
            // Holders are reused, so the previous row's chips are cleared first; without this,
            // chips would pile up across binds.
            removeAllViews()
            option.values.forEach { value ->
                addView((LayoutInflater.from(context).inflate(R.layout.item_filter, this, false) as CheckedTextView).apply {
                    layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    text = value
                    // A chip is checked when its text equals selectedValue; null checks none, and
                    // equal duplicate values would all be checked.
                    isChecked = value == option.selectedValue
                    setOnClickListener { listener.onProductOptionSelected(option.name, value) }
                })
            }
        }
    }
}

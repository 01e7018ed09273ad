/*
 * Lists a browse item's sub items under a title header and opens the products list of the tapped
 * sub item.
 */
package co.belvirex.app.collectionlist.subitems

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import co.belvirex.app.utils.navigation.ProductsListNavigator
import co.belvirex.commondomain.settings.NavigationItem
import com.belvirex.tracker.events.CollectionViewSource

/**
 * The sub menu of a browse item (extras "navigationItem" and "title"): a tapped sub item opens its
 * products.
 */
class SubItemsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION")
        val subItems = intent.getParcelableExtra<NavigationItem>("navigationItem")?.subItems.orEmpty()

        setContentView(ListView(this).apply {
            // The header is added as not selectable, so taps on it are not reported as item
            // clicks.
            addHeaderView(TextView(context).apply { text = intent.getStringExtra("title") }, null, false)
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, subItems.map { it.title.orEmpty() })
            // Click positions count the header, so the header count is subtracted: the first sub
            // item sits at position 1 and maps to index 0.
            setOnItemClickListener { _, _, position, _ ->
                ProductsListNavigator().openProductsListActivity(
                    this@SubItemsActivity,
                    CollectionViewSource.collections_list,
                    subItems[position - headerViewsCount].itemId.toString()
                )
            }
        })
    }
}

/*
 * Builds the Intents that the collection list launches. One opens the product list for a
 * collection, tagged as opened from the collections list. The other opens the sub-items screen
 * with the navigation item and title as extras. IntentProvider defaults to its shared instance but
 * can be passed in.
 */
package co.belvirex.app.collectionlist

import android.content.Context
import android.content.Intent
import co.belvirex.app.collectionlist.subitems.SubItemsActivity
import co.belvirex.app.utils.navigation.ProductsListNavigator
import co.belvirex.datamodel.models.commerce.BelvirexCollection
import co.belvirex.utilities.helpers.IntentProvider
import com.belvirex.tracker.events.CollectionViewSource

class CollectionListNavigator(private val intentProvider: IntentProvider = IntentProvider) {
    fun getProductListActivityIntent(context: Context, belvirexCollection: BelvirexCollection): Intent =
        ProductsListNavigator(intentProvider).getProductsListActivityIntent(
            context.packageName,
            CollectionViewSource.collections_list,
            belvirexCollection
        )

    fun getSubItemsActivityIntent(context: Context, collectionItem: CollectionItem): Intent =
        intentProvider.newIntentForClass(context, SubItemsActivity::class.java).apply {
            putExtra("navigationItem", collectionItem.navigationItem)
            // Uses the resolved title, so it falls back to the filtered collection title when the
            // navigation item has none.
            putExtra("title", collectionItem.title)
        }
}

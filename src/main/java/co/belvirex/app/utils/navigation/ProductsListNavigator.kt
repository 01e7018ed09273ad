/*
 * Builds intents for the products list screen by class name. Each intent always carries the view
 * source, plus either the whole collection object or only its raw id.
 * getProductsListActivityIntent returns the intent for the caller to start, while
 * openProductsListActivity starts the screen directly.
 */
package co.belvirex.app.utils.navigation

import android.content.Context
import android.content.Intent
import co.belvirex.datamodel.models.commerce.BelvirexCollection
import co.belvirex.utilities.helpers.IntentProvider
import com.belvirex.tracker.events.CollectionViewSource

/**
 * The products list screen belongs to the search part of the app and is reached by class name.
 */
class ProductsListNavigator(private val intentProvider: IntentProvider = IntentProvider) {

    fun getProductsListActivityIntent(packageName: String, source: CollectionViewSource, collection: BelvirexCollection): Intent =
        productsListIntent(packageName, source).putExtra(COLLECTION, collection)

    fun openProductsListActivity(context: Context, collectionViewSource: CollectionViewSource, categoryId: String) {
        // This path puts the raw id under COLLECTION_RAW_ID, not a collection under COLLECTION, so
        // the screen receives one key or the other.
        context.startActivity(productsListIntent(context.packageName, collectionViewSource).putExtra(COLLECTION_RAW_ID, categoryId))
    }

    private fun productsListIntent(packageName: String, source: CollectionViewSource): Intent =
        Intent().setClassName(packageName, PRODUCTS_LIST_ACTIVITY).putExtra(SOURCE, source)

    companion object {
        private const val PRODUCTS_LIST_ACTIVITY = "co.belvirex.app.search.modules.productsList.ProductsListActivity"
        const val COLLECTION_RAW_ID = "collectionRawId"
        const val COLLECTION = "collection"
        const val SOURCE = "source"
    }
}

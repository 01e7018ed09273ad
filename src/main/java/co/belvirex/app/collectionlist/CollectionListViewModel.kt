/*
 * Builds the browse menu. It loads the menu, fetches all of the menu's collections in one call and
 * pairs each menu item with its collection, then posts that list with the barcode and photo search
 * flags. loadingLiveData is true while the load runs and false after it, whether or not the load
 * succeeded.
 */
package co.belvirex.app.collectionlist

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.belvirex.app.collectionlist.pokos.CollectionListState
import co.belvirex.app.utils.dataSources.shopify.collections.ShopifyCollectionsDataSource
import co.belvirex.commondomain.global.BelvirexConfiguration
import co.belvirex.commondomain.global.BelvirexConfigurationInterface
import co.belvirex.datamodel.helpers.RawIdHelper
import co.belvirex.utilities.LogInterface
import co.belvirex.utilities.Logger
import kotlinx.coroutines.launch

/**
 * The browse menu: each menu item with the collection it opens (its own, else its first sub item's),
 * and whether barcode and photo search are offered.
 */
class CollectionListViewModel(
    private val dataSource: ShopifyCollectionsDataSource = ShopifyCollectionsDataSource,
    private val configuration: BelvirexConfigurationInterface = BelvirexConfiguration,
    private val logger: LogInterface = Logger
) : ViewModel() {
    val collectionListStateLiveData = MutableLiveData<CollectionListState>()
    val loadingLiveData = MutableLiveData<Boolean>()

    /** A failed load is logged and leaves the list as it was. */
    fun fetchCollections() {
        loadingLiveData.value = true
        viewModelScope.launch {
            try {
                val menu = dataSource.getMenu()
                // The menu item ids are joined as one comma-separated string, so ids 12 and 34
                // give "12,34". The results are keyed by their raw id so they can be matched
                // against those item ids.
                val collections = dataSource.getCollections(menu.joinToString(",") { it.itemId.toString() })
                    .associateBy { RawIdHelper.rawId(it.id) }
                // A menu item whose collection did not come back is dropped, and the menu's order
                // is kept.
                collectionListStateLiveData.value = CollectionListState(
                    menu.mapNotNull { item -> collections[item.itemId.toString()]?.let { CollectionItem(it, item) } },
                    configuration.themeOptions?.isBarcodeScannerEnabled == true,
                    configuration.themeOptions?.isPhotoSearchEnabled == true
                )
            } catch (exception: Exception) {
                logger.logError(Logger.getTAG(this@CollectionListViewModel), exception.message, exception)
            }
            loadingLiveData.value = false
        }
    }
}

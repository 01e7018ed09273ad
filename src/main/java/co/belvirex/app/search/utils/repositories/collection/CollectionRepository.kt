/*
 * Loads a collection, its sort options and its products from the Shopify collections data source,
 * a page at a time. Each instance keeps the last page's cursor and whether another page follows.
 * getProducts reads the cursor and replaces both values, and resetRequests clears them. Paging one
 * listing therefore needs the same instance across its calls.
 */
package co.belvirex.app.search.utils.repositories.collection

import android.content.Context
import co.belvirex.app.R
import co.belvirex.app.models.filter.FilterQuery
import co.belvirex.app.utils.dataSources.shopify.collections.ShopifyCollectionsDataSource
import co.belvirex.app.utils.repositories.filter.FilterRepository
import co.belvirex.app.utils.repositories.filter.FilterRepositoryInterface
import co.belvirex.datamodel.helpers.RawIdHelper
import co.belvirex.datamodel.models.commerce.BelvirexCollection
import co.belvirex.datamodel.models.sort.BaseSortOption
import com.shopify.buy3.Storefront

interface CollectionRepositoryInterface {
    val filterRepository: FilterRepositoryInterface?

    /** False once the last page of the current request was loaded. */
    val canFetchMore: Boolean

    /** Starts the next request from the first page. */
    fun resetRequests()

    suspend fun getSortOptions(): List<BaseSortOption>

    /** Throws when no collection has that id or handle. */
    suspend fun getCollection(collectionGid: String?, collectionHandle: String?): Storefront.Collection

    /** The first page of the collection's products, or with [nextPage] the page after the last one. */
    suspend fun getProducts(
        collection: BelvirexCollection,
        sortOption: BaseSortOption?,
        filterQuery: FilterQuery.Collection?,
        nextPage: Boolean
    ): List<Storefront.Product>
}

class CollectionRepository(
    context: Context,
    private val dataSource: ShopifyCollectionsDataSource
) : CollectionRepositoryInterface {
    /**
     * Read once, when the repository is made, from the products_page_size integer resource.
     */
    private val pageSize = context.resources.getInteger(R.integer.products_page_size)
    private var cursor: String? = null

    override val filterRepository: FilterRepositoryInterface = FilterRepository(dataSource)

    override var canFetchMore = true
        private set

    override fun resetRequests() {
        cursor = null
        canFetchMore = true
    }

    /**
     * Passes "collection" as the sort-options context; SearchRepository passes "search".
     */
    override suspend fun getSortOptions(): List<BaseSortOption> = dataSource.getSortOptions("collection")

    override suspend fun getCollection(collectionGid: String?, collectionHandle: String?): Storefront.Collection =
        dataSource.getCollection(collectionGid, collectionHandle)

    override suspend fun getProducts(
        collection: BelvirexCollection,
        sortOption: BaseSortOption?,
        filterQuery: FilterQuery.Collection?,
        nextPage: Boolean
    ): List<Storefront.Product> {
        // A first-page call sends no cursor; with nextPage it sends the end cursor from the
        // previous call. For example, a first call stores cursor A, and a following nextPage call
        // then requests the page after A.
        val page = dataSource.getCollectionProducts(
            RawIdHelper.rawId(collection.id),
            sortOption?.key,
            dataSource.filterParameters(filterQuery),
            pageSize,
            cursor.takeIf { nextPage }
        )
        // Every call's result replaces both values, so a first-page request also resets paging to
        // that page.
        cursor = page.endCursor
        canFetchMore = page.hasNextPage
        return page.products
    }
}

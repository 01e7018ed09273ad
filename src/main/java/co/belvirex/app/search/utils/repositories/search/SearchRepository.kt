/*
 * Pages text search results from the shared Shopify collections data source, remembering between
 * calls the last page's cursor and whether another page exists.
 */
package co.belvirex.app.search.utils.repositories.search

import co.belvirex.app.BelvirexBaseApplication
import co.belvirex.app.R
import co.belvirex.app.models.filter.FilterQuery
import co.belvirex.app.utils.dataSources.shopify.collections.ShopifyCollectionsDataSource
import co.belvirex.app.utils.repositories.search.SearchRepositoryInterface
import co.belvirex.datamodel.models.sort.BaseSortOption
import com.shopify.buy3.Storefront

/**
 * Text search over the shop, a page at a time; each instance pages its own search.
 */
class SearchRepository : SearchRepositoryInterface {
    private val dataSource = ShopifyCollectionsDataSource
    private var cursor: String? = null
    private var hasNextPage = true

    override suspend fun fetchSortOptions(): List<BaseSortOption> = dataSource.getSortOptions("search")

    override suspend fun searchProducts(
        query: String,
        sortOption: BaseSortOption?,
        filterQuery: FilterQuery.Search?,
        nextPage: Boolean
    ): List<Storefront.Product> {
        // Once the last page has loaded, a next-page request returns an empty list without
        // querying; a first-page request always queries.
        if (nextPage && !hasNextPage) return emptyList()
        // The page size is read from the application's resources on each call.
        val page = dataSource.searchProducts(
            query,
            sortOption?.key,
            dataSource.filterParameters(filterQuery),
            BelvirexBaseApplication.instance.resources.getInteger(R.integer.products_page_size),
            cursor.takeIf { nextPage }
        )
        // Stored for the following nextPage call; a first-page call overwrites them too.
        cursor = page.endCursor
        hasNextPage = page.hasNextPage
        return page.products
    }
}

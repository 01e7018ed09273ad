package co.belvirex.app.utils.repositories.search

import co.belvirex.app.models.filter.FilterQuery
import co.belvirex.datamodel.models.sort.BaseSortOption
import com.shopify.buy3.Storefront

interface SearchRepositoryInterface {
    suspend fun fetchSortOptions(): List<BaseSortOption>

    /**
     * The first page of a text search, or with [nextPage] the page after the last one (empty once
     * there is none).
     */
    suspend fun searchProducts(
        query: String,
        sortOption: BaseSortOption?,
        filterQuery: FilterQuery.Search?,
        nextPage: Boolean
    ): List<Storefront.Product>
}

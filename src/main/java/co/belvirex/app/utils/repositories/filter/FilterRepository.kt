/*
 * Fetches the filter categories either for a collection or for a text search from the collections
 * data source, choosing the call by the kind of FilterQuery.
 */
package co.belvirex.app.utils.repositories.filter

import co.belvirex.app.models.filter.FilterQuery
import co.belvirex.app.utils.dataSources.shopify.collections.ShopifyCollectionsDataSource
import co.belvirex.commondomain.settings.FilterCategory
import co.belvirex.datamodel.helpers.RawIdHelper

interface FilterRepositoryInterface {
    /** The categories a collection's or a query's products can be filtered by, with their counts. */
    suspend fun getFilterCategories(filterQuery: FilterQuery): List<FilterCategory>?
}

/**
 * The shared data source is the default and can be swapped through the constructor.
 */
class FilterRepository(private val dataSource: ShopifyCollectionsDataSource = ShopifyCollectionsDataSource) : FilterRepositoryInterface {
    /**
     * A collection passes its raw id and no query; a search passes its query and no id.
     */
    override suspend fun getFilterCategories(filterQuery: FilterQuery): List<FilterCategory> = when (filterQuery) {
        is FilterQuery.Collection -> dataSource.getFilterCategories(RawIdHelper.rawId(filterQuery.collection.id), null)
        is FilterQuery.Search -> dataSource.getFilterCategories(null, filterQuery.query)
    }
}

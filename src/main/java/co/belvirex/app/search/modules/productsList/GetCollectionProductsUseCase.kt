/*
 * Fetches one page of a collection's products, sorted and filtered, by passing the request to the
 * collection repository.
 */
package co.belvirex.app.search.modules.productsList

import co.belvirex.app.models.filter.FilterQuery
import co.belvirex.app.search.utils.repositories.collection.CollectionRepositoryInterface
import co.belvirex.datamodel.models.commerce.BelvirexCollection
import co.belvirex.datamodel.models.sort.BaseSortOption
import com.shopify.buy3.Storefront

/**
 * Holds no paging state itself: the cursor lives in the repository, so successive pages need the
 * same repository instance.
 */
class GetCollectionProductsUseCase(private val collectionRepository: CollectionRepositoryInterface) {
    /** With [isForceFetch], the page after the last one; otherwise the first page. */
    suspend operator fun invoke(
        collection: BelvirexCollection,
        selectedSortOption: BaseSortOption?,
        filterQuery: FilterQuery.Collection?,
        isForceFetch: Boolean
    ): List<Storefront.Product> = collectionRepository.getProducts(collection, selectedSortOption, filterQuery, nextPage = isForceFetch)
}

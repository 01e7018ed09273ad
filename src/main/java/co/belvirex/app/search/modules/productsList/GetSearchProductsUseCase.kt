/*
 * Runs a text search for one page of products; without an argument it uses a new SearchRepository,
 * which holds the paging cursor.
 */
package co.belvirex.app.search.modules.productsList

import co.belvirex.app.models.filter.FilterQuery
import co.belvirex.app.search.utils.repositories.search.SearchRepository
import co.belvirex.app.utils.repositories.search.SearchRepositoryInterface
import co.belvirex.datamodel.models.sort.BaseSortOption
import co.belvirex.utilities.enums.SearchType
import com.shopify.buy3.Storefront

class GetSearchProductsUseCase(private val searchRepository: SearchRepositoryInterface = SearchRepository()) {
    /**
     * Only SearchType.NEXT_PAGE continues from the last page; any other type restarts at the first
     * page.
     */
    suspend operator fun invoke(
        query: String,
        searchType: SearchType,
        selectedSortOption: BaseSortOption?,
        filterQuery: FilterQuery.Search?
    ): List<Storefront.Product> =
        searchRepository.searchProducts(query, selectedSortOption, filterQuery, nextPage = searchType == SearchType.NEXT_PAGE)
}

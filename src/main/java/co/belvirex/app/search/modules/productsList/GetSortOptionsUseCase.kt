/*
 * Returns the sort options for a product list, asking the collection repository for a collection
 * listing and the search repository for any other listing; the call suspends until that repository
 * answers.
 */
package co.belvirex.app.search.modules.productsList

import co.belvirex.app.search.utils.repositories.collection.CollectionRepositoryInterface
import co.belvirex.app.search.utils.repositories.search.SearchRepository
import co.belvirex.app.utils.repositories.search.SearchRepositoryInterface
import co.belvirex.app.utils.sealeds.exceptions.FeatureException
import co.belvirex.datamodel.models.sort.BaseSortOption
import javax.inject.Inject

class GetSortOptionsUseCase @Inject constructor(
    private val collectionRepository: CollectionRepositoryInterface,
    private val searchRepository: SearchRepositoryInterface = SearchRepository(),
) {

    /**
     * The throws annotation declares InvalidSearchException for Java callers, and neither branch
     * catches or wraps a repository error.
     */
    @Throws(FeatureException.InvalidSearchException::class)
    suspend operator fun invoke(isCollection: Boolean): List<BaseSortOption> {
        return if (isCollection) {
            collectionRepository.getSortOptions()
        } else {
            searchRepository.fetchSortOptions()
        }
    }
}

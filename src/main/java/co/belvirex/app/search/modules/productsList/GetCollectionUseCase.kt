package co.belvirex.app.search.modules.productsList

import co.belvirex.app.search.utils.repositories.collection.CollectionRepositoryInterface
import co.belvirex.app.utils.extensions.shopify.toBelvirexCollection
import co.belvirex.datamodel.models.commerce.BelvirexCollection

class GetCollectionUseCase(private val collectionRepository: CollectionRepositoryInterface) {
    /**
     * A given collection as it is; otherwise the one with that id or handle. Throws when none is found.
     */
    suspend operator fun invoke(
        collectionGid: String?,
        collectionHandle: String?,
        collection: BelvirexCollection?
    ): BelvirexCollection = collection ?: collectionRepository.getCollection(collectionGid, collectionHandle).toBelvirexCollection()
}

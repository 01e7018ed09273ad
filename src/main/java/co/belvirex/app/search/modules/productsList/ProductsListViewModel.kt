/*
 * Drives a product list screen that shows either a collection's products or text-search results,
 * chosen in onCreate by whether a search query is given. The collection path fetches the
 * collection, then its filter categories, title and first page; the search path goes straight to
 * the first page. Pages come from use cases and are kept in a local product list, which is turned
 * into ProductWithVariant items with wishlist flags and countdown timer states before being
 * posted. A shared loading counter drives the progress indicator across overlapping coroutines,
 * and isLoadingMoreItems rejects a second product load while one is running. Sort and filter
 * changes call cleanup before a new first page is requested, and wishlist actions check the stored
 * user token first.
 */
package co.belvirex.app.search.modules.productsList

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import co.belvirex.app.R
import co.belvirex.app.BelvirexBaseApplication
import co.belvirex.app.models.ProductWithIntentParams
import co.belvirex.app.models.app.ProductWithVariant
import co.belvirex.app.models.filter.FilterQuery
import co.belvirex.app.models.user.isExpired
import co.belvirex.app.modules.base.BaseWishlistViewModel
import co.belvirex.app.search.models.ErrorType
import co.belvirex.app.search.utils.pokos.FilterDialogData
import co.belvirex.app.search.utils.repositories.collection.CollectionRepository
import co.belvirex.app.search.utils.repositories.collection.CollectionRepositoryInterface
import co.belvirex.app.utils.analytics.AnalyticsHelper
import co.belvirex.app.utils.analytics.AnalyticsInterface
import co.belvirex.app.utils.dataSources.shopify.collections.ShopifyCollectionsDataSource
import co.belvirex.app.utils.extensions.shopify.asProductWithVariantList
import co.belvirex.app.utils.extensions.shopify.getFirstVariant
import co.belvirex.app.utils.extensions.shopify.variantsRawIds
import co.belvirex.app.utils.helpers.PreferencesHelper
import co.belvirex.app.utils.helpers.PreferencesHelperInterface
import co.belvirex.app.utils.helpers.SingleLiveEvent
import co.belvirex.app.utils.helpers.countdowntimer.CountdownTimerStateHolder
import co.belvirex.app.utils.helpers.pdpcountdowntimerhelper.PDPCountdownTimerHelper
import co.belvirex.app.utils.helpers.pdpcountdowntimerhelper.PDPCountdownTimerHelperInterface
import co.belvirex.app.utils.pokos.ProductsListFavoriteSettingsData
import co.belvirex.app.utils.repositories.cart.CartRepository
import co.belvirex.app.utils.repositories.cart.CartRepositoryInterface
import co.belvirex.app.utils.repositories.filter.FilterRepositoryInterface
import co.belvirex.app.utils.repositories.resourcerepository.ResourceRepository
import co.belvirex.app.utils.repositories.resourcerepository.ResourceRepositoryInterface
import co.belvirex.app.utils.repositories.user.UserRepository
import co.belvirex.app.utils.repositories.user.UserRepositoryInterface
import co.belvirex.app.utils.repositories.wishlist.WishlistRepository
import co.belvirex.app.utils.repositories.wishlist.WishlistRepositoryInterface
import co.belvirex.app.utils.sealeds.exceptions.AsyncException
import co.belvirex.app.utils.sealeds.exceptions.WishlistException
import co.belvirex.commonandroid.extensions.applicationName
import co.belvirex.commondomain.global.BelvirexConfiguration
import co.belvirex.commondomain.global.BelvirexConfigurationInterface
import co.belvirex.commondomain.settings.FilterCategory
import co.belvirex.datamodel.helpers.RawIdHelper
import co.belvirex.datamodel.helpers.RawIdHelperInterface
import co.belvirex.datamodel.models.commerce.BelvirexCollection
import co.belvirex.datamodel.models.pokos.AddToWishlistParameter
import co.belvirex.datamodel.models.pokos.RemoveFromWishlistParameter
import co.belvirex.datamodel.models.sort.BaseSortOption
import co.belvirex.utilities.LogInterface
import co.belvirex.utilities.Logger
import co.belvirex.utilities.enums.SearchType
import co.belvirex.utilities.extensions.kotlin.isNotNull

import com.shopify.buy3.Storefront
import com.belvirex.tracker.events.CollectionViewSource
import com.belvirex.tracker.events.WishlistAddType

import java.util.Locale

import javax.inject.Inject

import kotlinx.coroutines.launch

/**
 * filterRepository defaults to the collection repository's own filter repository and may be null,
 * which fetchFilterCategories treats as no categories. The collection use cases are built on the
 * same collectionRepository instance that cleanup resets. cartRepository is used only to expose
 * its item count.
 */
class ProductsListViewModel @Inject constructor(
    private val collectionRepository: CollectionRepositoryInterface = CollectionRepository(
        BelvirexBaseApplication.instance, 
        ShopifyCollectionsDataSource
    ),
    private val appConfiguration: BelvirexConfigurationInterface = BelvirexConfiguration,
    private val logger: LogInterface = Logger,
    private val filterRepository: FilterRepositoryInterface? = collectionRepository.filterRepository,
    internal val wishlistRepository: WishlistRepositoryInterface = WishlistRepository,
    private val userRepository: UserRepositoryInterface = UserRepository,
    private val preferencesHelper: PreferencesHelperInterface = PreferencesHelper.getInstance(),
    internal val rawIdHelper: RawIdHelperInterface = RawIdHelper,
    private val resourceRepository: ResourceRepositoryInterface = ResourceRepository,
    private val analyticsHelper: AnalyticsInterface = AnalyticsHelper.newInstance(),
    private val pdpCountdownTimerHelper: PDPCountdownTimerHelperInterface = PDPCountdownTimerHelper(),
    // UseCases
    private val getSearchProductsUseCase: GetSearchProductsUseCase = GetSearchProductsUseCase(),
    private val getCollectionProductsUseCase: GetCollectionProductsUseCase = GetCollectionProductsUseCase(collectionRepository),
    private val getCollectionUseCase: GetCollectionUseCase = GetCollectionUseCase(collectionRepository),
    private val getSortOptionsUseCase: GetSortOptionsUseCase = GetSortOptionsUseCase(collectionRepository),
    cartRepository: CartRepositoryInterface = CartRepository
) : BaseWishlistViewModel(resourceRepository) {
    
    val titleLiveData = MutableLiveData<String>()
    val productsLiveData = MutableLiveData<List<ProductWithVariant>>()
    val sortOptionsLiveData = MutableLiveData<List<BaseSortOption>>()
    val filterOptionsLiveData = MutableLiveData<List<String>>()
    val selectedSortIndexLiveData = MutableLiveData<Int>()
    val progressLiveData = MutableLiveData<Boolean>()
    val showFiltersDialogSingleEvent = SingleLiveEvent<FilterDialogData>()
    val showAddToWishlistDialogSingleEvent = SingleLiveEvent<AddToWishlistParameter>()
    val showRemoveFromWishlistDialogSingleEvent =
        SingleLiveEvent<RemoveFromWishlistParameter>()
    // Exposes the cart repository's LiveData object itself rather than a copy held by this view
    // model.
    val productsCountLiveData: LiveData<Int> = cartRepository.itemsCountLiveData
    val favoriteDataSingleLiveEvent = SingleLiveEvent<ProductsListFavoriteSettingsData>()
    val noSessionSingleLiveEvent = SingleLiveEvent<Pair<String, Storefront.Product>>()
    val showErrorLiveData = SingleLiveEvent<ErrorType>()
    val showFiltersButtonLiveData = MutableLiveData<Boolean>()
    val showProductDetailsLiveEvent = SingleLiveEvent<ProductWithIntentParams>()
    val searchBarLiveData = MutableLiveData<String>()
    
    // Set only in setupCollection. While non-null, fetchFilterCategories builds a Collection query
    // and showFilters posts the collection dialog.
    internal var collection: BelvirexCollection? = null
    
    // Counts the requests in progress.
    // The progressBar needs to be hidden only when there are no more requests.
    private var loadingCount = 0
    // Progress stays visible while the count is above zero. For example, two requests in flight
    // give 2, and when the first ends the count drops to 1, so the spinner stays up.
    @Synchronized
    private fun setLoadingCount(count: Int) {
        loadingCount = count
        progressLiveData.postValue(loadingCount > 0)
    }
    
    private var selectedSortOption: BaseSortOption? = null
    // Defaults to true and is set in onCreate. It picks the use case, the wishlist add type and
    // whether filter chips are maintained.
    private var isCollection = true
    private var viewSource: CollectionViewSource? = null
    private var searchQuery: String? = null
    
    private var filterQuery: FilterQuery? = null
    // Set before a product request is launched and cleared in its finally block. loadProducts
    // refuses to start while it is set, and refreshFavorites skips re-posting because the running
    // load will post its own list.
    private var isLoadingMoreItems = false
    
    // Holds every page loaded so far, in order. postProductsLiveData appends each new page, and
    // the list is cleared by cleanup or when a load comes back for a different filter query.
    private val products = ArrayList<Storefront.Product>()
    private var filterCategories = emptyList<FilterCategory>()
    // Titles of the applied search filters, in display order. removeSingleFilter looks up the
    // tapped title by its index here.
    private val filterOptions = ArrayList<String>()

    /**
     * Resets the loaded products, the sort and filter selection and the pending requests.
     */
    private fun cleanup() {
        // cleanup does not touch loadingCount or filterOptions. It runs before each fresh
        // first-page load triggered by a sort or filter change, so that load starts from an empty
        // list and an unset query.
        isLoadingMoreItems = false
        selectedSortOption = null
        products.clear()
        filterQuery = null
        collectionRepository.resetRequests()
    }

    private fun incrementLoading() {
        setLoadingCount(loadingCount + 1)
    }

    private fun decrementLoading() {
        setLoadingCount(loadingCount - 1)
    }

    fun onCreate(
        collectionRawId: String? = null,
        collectionHandle: String? = null,
        collection: BelvirexCollection? = null,
        source: CollectionViewSource? = null,
        searchQuery: String? = null
    ) {
        viewSource = source
        this.searchQuery = searchQuery
        // A null or empty query both select the collection path. Only a non-empty query switches
        // to search mode.
        this.isCollection = searchQuery.isNullOrEmpty()

        setupSortOptions()
        setupFavoriteData()
        
        if (isCollection) {
            // Only a non-null raw ID is converted to a collection ID. The handle and any
            // ready-made collection are passed through unchanged for the use case to resolve.
            fetchCollection(
                collectionRawId?.let { rawIdHelper.toCollectionId(it) },
                collectionHandle,
                collection
            )
        } else {
            // The non-null assertion holds because search mode is chosen only when the query is
            // non-empty.
            searchBarLiveData.postValue(searchQuery!!)
            loadProducts()
        }
    }

    // Posting an empty page adds nothing, so the already loaded products are re-posted with
    // recomputed wishlist flags and timer states. When nothing is loaded yet, an empty list is
    // posted instead.
    fun refreshFavorites() {
        if (!isLoadingMoreItems) {
            postProductsLiveData(emptyList())
        }
    }

    // fetchNextPage keeps the loaded products so the new page is appended. The call does nothing
    // while another load runs or when the repository reports nothing more to fetch.
    fun onListBottomReached() {
        loadProducts(fetchNextPage = true)
    }

    fun sortItemSelected(index: Int, sortOption: BaseSortOption) {
        // cleanup first so the new sort starts from an empty list at page one. The posted index
        // lets the UI mark the chosen entry.
        cleanup()
        selectedSortIndexLiveData.postValue(index)
        selectedSortOption = sortOption
        loadProducts()
    }

    fun showFilters() {
        // Flattens every filter of the current query into one list, or an empty list when no query
        // is applied.
        val appliedFilters = filterQuery
            ?.filterCategories
            ?.flatMap {
                it.filters
            } 
            ?: emptyList()
        
        // Collection screens post at once with the categories loaded in setupCollection. Search
        // screens refetch the categories first, without changing the filters button, and post once
        // they arrive.
        collection?.let {
            showFiltersDialogSingleEvent.postValue(
                FilterDialogData.Collection(it, appliedFilters, filterCategories)
            )
        }
        
        searchQuery?.let {
            viewModelScope.launch {
                fetchFilterCategories(false)

                showFiltersDialogSingleEvent.postValue(
                    FilterDialogData.Search(
                        it, 
                        appliedFilters, 
                        filterCategories
                    )
                )
            }
        }
    }

    fun applyFilters(filterQuery: FilterQuery) {
        // cleanup has already nulled filterQuery. So in the else branch loadProducts' default
        // parameter is null and loads without filters, after restoring the default sort. A query
        // with filters instead drops the sort selection and is passed in as the new query.
        cleanup()
        
        if (filterQuery.hasFilters) {
            loadProducts(removeSelectedSort = true, filterQueryParam = filterQuery)
        } else {
            setupSelectedSortWithDefaultOption()
            loadProducts()
        }
    }

    // Builds a copy of the current search query that drops, from every category, each filter whose
    // title matches the tapped chip. For example, with chips [Red, M] and index 1, every filter
    // titled M is removed. There is no cleanup here: the old products are cleared only after the
    // fetch, because the new query differs from the stored one.
    fun removeSingleFilter(selectedIndex: Int) {
        loadProducts(
            removeSelectedSort = true,
            filterQueryParam = (filterQuery as FilterQuery.Search?)?.copy(
                filterCategories = filterQuery
                    ?.filterCategories
                    ?.map {
                        it.copy(filters = it.filters.filter { filter -> filter.title != filterOptions[selectedIndex] })
                    } 
                    ?: emptyList()
            )
        )
    }

    /**
     * @param hideButtonIfEmpty when true, posts whether the filters button should be shown,
     * depending on whether any filter categories were loaded.
     */
    private suspend fun fetchFilterCategories(hideButtonIfEmpty: Boolean) {
        // The counter is raised here and lowered at the end, so the spinner covers this fetch on
        // its own. hideButtonIfEmpty is true only on the collection path.
        incrementLoading()
        
        val filterQuery = collection
            ?.let { FilterQuery.Collection(it) }
            ?: FilterQuery.Search(searchQuery.orEmpty())
        
        // Any failure, including a missing filter repository, leaves the category list empty
        // rather than propagating.
        try {
            filterCategories = filterRepository?.getFilterCategories(filterQuery)
                ?: throw AsyncException.NullDataException("Null filter categories")
                
        } catch (e: Exception) {
            filterCategories = emptyList()
        }
        
        if (hideButtonIfEmpty) {
            showFiltersButtonLiveData.postValue(filterCategories.isNotEmpty())
        }
        
        decrementLoading()
    }

    fun onFavoriteClicked(isAdding: Boolean, product: Storefront.Product) {
        // An expired token only posts the no-session message, and no wishlist call is made.
        if (isExpired(preferencesHelper.getUserToken())) {
            showNoSessionMessage(product)
        } else {
            if (isAdding) {
                markAsFavorite(product)
            } else {
                removeProductFromWishlist(product)
            }
        }
    }

    private fun markAsFavorite(product: Storefront.Product) {
        // The add type records whether the product was favourited from a collection or from a text
        // search.
        val wishlistAddType = if (isCollection) {
            WishlistAddType.collection
        } else {
            WishlistAddType.text_search
        }
        
        // With several wishlists the user chooses one through a dialog. Otherwise the product goes
        // straight into the first cached wishlist.
        if (wishlistRepository.supportsMultiWishlist) {
            showAddToWishlistDialogSingleEvent.postValue(
                AddToWishlistParameter(
                    product, 
                    null,
                    wishlistAddType,
                    collection?.id, 
                    collection?.displayTitle
                )
            )
        } else {
            addProductToSingleWishlist(product, wishlistAddType)
        }
    }

    private fun addProductToSingleWishlist(
        product: Storefront.Product, 
        wishlistAddType: WishlistAddType
    ) {
        viewModelScope.launch {
            try {
                // A product without any variant raises AddToWishlistException, which is reported
                // as an error. When the cache holds no wishlist, nothing is added and no error is
                // sent. Only WishlistException is caught. The refresh below runs after both
                // success and a caught failure.
                val firstVariant = product.getFirstVariant()

                if (firstVariant != null) {
                    val rawVariantId = rawIdHelper.rawId(firstVariant)
                    val wishlistId = wishlistRepository.getWishlistCache()
                        .values.firstOrNull()?.listId
                    
                    wishlistId?.let {
                        wishlistRepository.addItemToWishlistWithId(
                            wishlistId = it,
                            variantId = rawVariantId,
                            product = product,
                            type = wishlistAddType,
                            collectionId = collection?.id,
                            collectionName = collection?.displayTitle
                        )
                    }
                } else {
                    throw WishlistException.AddToWishlistException()
                }
            } catch (e: WishlistException) {
                sendUpdateWishlistErrorEvent(e)
            }
            refreshFavorites()
        }
    }

    private fun removeProductFromWishlist(product: Storefront.Product) {
        val productId = rawIdHelper.rawId(product)
        val wishlistsContainingProduct = wishlistRepository.getWishlistsForProduct(productId)

        // A product in no wishlist is reported as an error. A product in more than one wishlist
        // (for example 2) opens a dialog to pick which one. A product in exactly one is removed
        // directly from it.
        when {
            wishlistsContainingProduct.isEmpty() -> {
                handleWishlistError(WishlistException.RemoveFromWishlistException())
            }
            wishlistsContainingProduct.size != SINGLE_WISHLIST -> {
                showRemoveFromWishlistDialogSingleEvent.postValue(
                    RemoveFromWishlistParameter(product)
                )
            }
            else -> {
                removeProductFromSingleWishlist(product, wishlistsContainingProduct.first().listId)
            }
        }
    }

    private fun removeProductFromSingleWishlist(product: Storefront.Product, wishlistId: String) {
        viewModelScope.launch {
            try {
                wishlistRepository.removeProductFromWishList(wishlistId, product)
                refreshFavorites()
            } catch (e: Exception) {
                handleWishlistError(e)
            }
        }
    }

    private fun handleWishlistError(e: Exception) {
        // NoVariantsToRemoveFromWishlistException is ignored entirely: no error event and no
        // refresh.
        if (e !is WishlistException.NoVariantsToRemoveFromWishlistException) {
            sendUpdateWishlistErrorEvent(e)
            refreshFavorites()
        }
    }

    /**
     * @param fetchNextPage loads the next page of results instead of a new first page.
     * @param removeSelectedSort If removeSelectedSort == true, the selected SortOption is removed and load products
     * is called.
     * @param filterQueryParam is the replacement for filterQuery, that includes filterCategory.
     */
    private fun loadProducts(
        fetchNextPage: Boolean = false,
        removeSelectedSort: Boolean = false,
        filterQueryParam: FilterQuery? = filterQuery
    ) {
        // Every step before launch runs synchronously, so a second call made at once is rejected
        // by the flag. A null query parameter also clears the stored query, and the counter is
        // raised before the coroutine starts.
        if (!isLoadingMoreItems && collectionRepository.canFetchMore) {
            if (filterQueryParam == null) {
                filterQuery = null
            }
            if (removeSelectedSort) {
                removeSortSelection()
            }
            isLoadingMoreItems = true
            incrementLoading()
            
            viewModelScope.launch {
                try {
                    val products = if (isCollection) {
                        // If no collection is set the coroutine returns early. The finally block
                        // still runs, so the flag and the counter are reset.
                        collection?.let { currentCollection ->
                            getCollectionProductsUseCase.invoke(
                                collection = currentCollection,
                                selectedSortOption = selectedSortOption,
                                filterQuery = filterQueryParam as? FilterQuery.Collection,
                                isForceFetch = fetchNextPage
                            )
                        } ?: return@launch // Exit if collection is null
                    } else {
                        // searchQuery is non-null in search mode. The search type tells the use
                        // case whether this is the next page or a fresh user search.
                        getSearchProductsUseCase.invoke(
                            query = searchQuery!!,
                            searchType = if (fetchNextPage) {
                                SearchType.NEXT_PAGE
                            } else {
                                SearchType.USER_REQUESTED_SEARCH
                            },
                            selectedSortOption = selectedSortOption,
                            filterQuery = filterQueryParam as? FilterQuery.Search
                        )
                    }
                    
                    // Handle filter query changes
                    if (filterQueryParam != filterQuery) {
                        this@ProductsListViewModel.products.clear()
                    }
                    
                    postProductsLiveData(products)
                    postFilterLiveData(filterQueryParam)
                    
                } catch (e: Exception) {
                    logger.logError(Logger.getTAG(this@ProductsListViewModel), e.message, e)

                    // In search mode, a snackbar appears only when the failed load was for a
                    // changed filter. Re-posting the stored query then restores the chips to the
                    // last query that loaded.
                    if (!isCollection) {
                        if (filterQueryParam != filterQuery) {
                            showErrorLiveData.postValue(
                                ErrorType.Snackbar(R.string.search_something_went_wront_error)
                            )
                        }
                    }
                    postFilterLiveData(filterQuery)
                } finally {
                    // Runs after success, failure or the early return, so a later load is never
                    // blocked and the counter returns to its earlier value.
                    isLoadingMoreItems = false
                    decrementLoading()
                }
            }
        }
    }

    fun onProductLaunched(productLaunched: Storefront.Product) {
        // Nothing happens until a list has been posted. The launched product is found by ID, and
        // -1 means it is not in the list.
        val cachedProductsWithVariants = productsLiveData.value ?: return
        val updatedIndex = cachedProductsWithVariants
            .indexOfFirst { it.product.id == productLaunched.id }
        
        // A future end date recalculates that product's timer, and otherwise its timer is removed.
        // getOrNull makes an ID that is not found change nothing, yet the list is still re-posted.
        if (pdpCountdownTimerHelper.hasValidFutureMetafieldDate(productLaunched)) {
            val endDate = pdpCountdownTimerHelper.getDateFromCountdownTimerMetafield(productLaunched)
            cachedProductsWithVariants
                .getOrNull(updatedIndex)
                ?.countdownTimerStateHolder
                ?.calculateRemainingTime(endDate)
        } else {
            cachedProductsWithVariants
                .getOrNull(updatedIndex)
                ?.countdownTimerStateHolder = null
        }
        
        productsLiveData.postValue(cachedProductsWithVariants)
    }

    fun onProductClicked(productWithIntentParams: ProductWithIntentParams) {
        // Uses setValue, so the event is delivered synchronously and the call has to come from the
        // main thread.
        showProductDetailsLiveEvent.value = productWithIntentParams
    }

    fun onLogIn() {
        // Rebuilds the items from all loaded products so the favourite flags reflect the logged-in
        // user. Unlike postProductsLiveData, countdown timer states are not recalculated here.
        val productsWithVariant= products.asProductWithVariantList()
        
        updateAllProductsWishlistFlag(productsWithVariant)
        setupFavoriteData()
        productsLiveData.postValue(productsWithVariant)
    }

    /**
     * Posts to [favoriteDataSingleLiveEvent] whether the wishlist is enabled
     * and whether the user session has expired.
     */
    private fun setupFavoriteData() {
        favoriteDataSingleLiveEvent.postValue(
            ProductsListFavoriteSettingsData(
                wishlistRepository.isWishlistEnabled, 
                isExpired(preferencesHelper.getUserToken())
            )
        )
    }

    private suspend fun setupCollection(collection: BelvirexCollection) {
        // The collection is stored first, so the filter query built next and the following
        // loadProducts both use the collection path.
        this.collection = collection
        
        fetchFilterCategories(true)
        
        // When opened from advanced search the title goes into the search bar. Otherwise it is
        // shown upper-cased as the screen title.
        if (viewSource == CollectionViewSource.advanced_search) {
            searchBarLiveData.postValue(collection.displayTitle)
        } else {
            titleLiveData.postValue(collection.displayTitle.uppercase(Locale.getDefault()))
        }

        analyticsHelper.logCollectionViewed(collection, viewSource)
        loadProducts()
    }

    private fun fetchCollection(
        collectionId: String?,
        handle: String?,
        collection: BelvirexCollection?
    ) {
        // This increment is matched once: by the decrement on success, before setupCollection
        // raises its own counts, or inside onFetchCollectionFailure.
        incrementLoading()
        
        viewModelScope.launch {
            val fetchedCollection = try {
                // The wishlist cache is filled only for an enabled wishlist and a logged-in user.
                // A failure there also ends in the collection-unavailable dialog.
                if (wishlistRepository.isWishlistEnabled && userRepository.isUserLoggedIn) {
                    wishlistRepository.initializeWishlistCache()
                }
                
                getCollectionUseCase(
                    collectionGid = collectionId,
                    collectionHandle = handle,
                    collection = collection
                )
            } catch (e: Exception) {
                onFetchCollectionFailure(exception = e)
                return@launch
            }

            decrementLoading()
            setupCollection(fetchedCollection)
        }
    }

    private fun onFetchCollectionFailure(exception: Exception) {
        logger.logError(Logger.getTAG(this), "Error loading collection: ${exception.message}", exception)
        
        showErrorLiveData.postValue(
            ErrorType.Dialog(R.string.collection_unavailable_message)
        )
        
        decrementLoading()
    }

    /**
     * Handles the logic of adding the products.
     *
     * We keep a local list with all the products already loaded
     * and we have a list for the new products.
     *
     * posts to productsLiveData:
     *  When both lists are empty, post an empty list.
     *  Otherwise, post all the loaded products followed by the new ones.
     */
    private fun postProductsLiveData(newProducts: List<Storefront.Product>) {
        // Both the new page and the stored list are empty, so an empty list is posted without any
        // flag or timer work. Otherwise, for example, 20 stored and 10 new products give a posted
        // list of 30.
        if (newProducts.size + products.size == 0) {
            productsLiveData.postValue(emptyList())
            return
        }
        
        products.addAll(newProducts)
        val productsWithVariant= products.asProductWithVariantList()
        
        // Update favorites flag
        updateAllProductsWishlistFlag(productsWithVariant)
        
        // Update countdown timer states
        updateAllProductsLaunched(productsWithVariant)
        
        productsLiveData.postValue(productsWithVariant)
    }

    private fun postFilterLiveData(filterQuery: FilterQuery?) {
        // The query is stored in both modes, but chips are kept only for search.
        this.filterQuery = filterQuery
        
        if (isCollection) return

        // The chip list keeps its existing order, drops titles that are no longer applied and
        // inserts newly applied titles at the front. For example, chips [A, B] with new titles [B,
        // C] become [C, B]. The same ArrayList instance is posted every time.
        if (filterQuery == null) {
            filterOptions.clear()
        } else {
            val newFilterList = filterQuery.filterCategories
                .flatMap { category -> category.filters.map { it.title } }

            val removedItems = filterOptions.subtract(newFilterList.toSet())
            val addedItems = newFilterList.subtract(filterOptions.toSet())

            filterOptions.removeAll(removedItems)
            filterOptions.addAll(0, addedItems)
        }

        filterOptionsLiveData.postValue(filterOptions)
    }

    private fun updateAllProductsWishlistFlag(
        productsWithFavorite: List<ProductWithVariant>
    ): List<ProductWithVariant> {
        // A product counts as favourite when any of its variant raw IDs is in this set. With an
        // empty set the list is returned without any flag being changed.
        val allFavoriteItems = wishlistRepository.getAllFavoriteVariantIds().toSet()

        if (allFavoriteItems.isEmpty()) return productsWithFavorite

        productsWithFavorite.forEach { productWithVariant ->
            productWithVariant.favorite = isProductInWishlist(
                product = productWithVariant.product,
                wishlistVariantsIds = allFavoriteItems
            )
        }

        return productsWithFavorite
    }

    private fun updateAllProductsLaunched(
        productsWithCountdownTimer: List<ProductWithVariant>
    ): List<ProductWithVariant> {
        // Without a countdown timer block no product is touched. Otherwise a future end date
        // creates the timer state or updates the existing one, and any other product loses its
        // timer state.
        if (pdpCountdownTimerHelper.hasCountdownTimerBlock().not()) return productsWithCountdownTimer

        productsWithCountdownTimer.forEach { productWithVariant ->
            if (pdpCountdownTimerHelper.hasValidFutureMetafieldDate(productWithVariant.product)) {
                val endDate = pdpCountdownTimerHelper.getDateFromCountdownTimerMetafield(productWithVariant.product)

                if (productWithVariant.countdownTimerStateHolder == null) {
                    productWithVariant.countdownTimerStateHolder = CountdownTimerStateHolder().apply {
                        calculateRemainingTime(endDate = endDate)
                    }
                } else {
                    productWithVariant.countdownTimerStateHolder?.calculateRemainingTime(endDate = endDate)
                }
            } else {
                productWithVariant.countdownTimerStateHolder = null
            }
        }

        return productsWithCountdownTimer
    }

    private fun isProductInWishlist(
        product: Storefront.Product,
        wishlistVariantsIds: Set<String>
    ): Boolean {
        return product.variantsRawIds(rawIdHelper).any { wishlistVariantsIds.contains(element = it) }
    }

    private fun showNoSessionMessage(product: Storefront.Product) {
        noSessionSingleLiveEvent.postValue(getNoSessionMessage() to product)
    }

    // The message names the application. It asks the user to create an account when account
    // creation is enabled, and to sign in otherwise.
    private fun getNoSessionMessage(): String =
        BelvirexBaseApplication.instance.applicationName.let {
            if (appConfiguration.isAccountCreationEnabled) {
                resourceRepository.getString(
                    R.string.common_create_account_to_save_favorites,
                    it
                )
            } else {
                resourceRepository.getString(
                    R.string.common_sign_in_to_save_favorites,
                    it
                )
            }
        }

    private fun setupSortOptions() {
        // Sort options depend on the screen mode, and the first one is selected by default. On
        // failure an empty list is posted and the current selection is left unchanged.
        viewModelScope.launch {
            try {
                val sortOptions = getSortOptionsUseCase.invoke(isCollection)
                sortOptionsLiveData.postValue(sortOptions)
                setupSelectedSortWithDefaultOption(sortOptions.firstOrNull())
            } catch (e: Exception) {
                sortOptionsLiveData.postValue(emptyList())
            }
        }
    }

    /**
     * @param sortOption the option to select; when null, the first available sort option is used.
     */
    private fun setupSelectedSortWithDefaultOption(sortOption: BaseSortOption? = null) {
        // With no argument, the first option in sortOptionsLiveData is used. That value is updated
        // only once its postValue is delivered. Index 0 matches the first option, and -1 means no
        // sort is selected.
        selectedSortOption = if (sortOption.isNotNull()) { 
            sortOption 
        } else { 
            sortOptionsLiveData.value?.firstOrNull() 
        }
        selectedSortIndexLiveData.postValue(if (selectedSortOption != null) 0 else -1)
    }

    private fun removeSortSelection() {
        selectedSortOption = null
        // -1 tells the UI that no sort entry is selected.
        selectedSortIndexLiveData.postValue(-1)
    }

    companion object {
        const val MISSING_WISHLIST = 0
        /**
         * Compared with the number of wishlists that contain a product, to decide between direct
         * removal and the selection dialog.
         */
        const val SINGLE_WISHLIST = 1
    }
}

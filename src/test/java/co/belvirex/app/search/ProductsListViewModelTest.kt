/*
 * Exercises ProductsListViewModel against the server started by startServerAndConfiguration and
 * reads its results from the model's LiveData fields. Each test builds a model through one of
 * onCreate's entry points: a raw collection id, a handle, a given collection or a search query. It
 * waits for progressLiveData to turn false, then drives paging, sorting, filtering and favourites.
 * Checks cover both the published values and the request lines recorded in StandInServer.requests.
 * The token passed to signIn decides which products show as favourites and how add and remove
 * behave.
 */
package co.belvirex.app.search

import co.belvirex.app.BelvirexBaseApplication
import co.belvirex.app.R
import co.belvirex.app.await
import co.belvirex.app.idleUntil
import co.belvirex.app.models.filter.FilterQuery
import co.belvirex.app.search.models.ErrorType
import co.belvirex.app.search.modules.productsList.ProductsListViewModel
import co.belvirex.app.search.utils.pokos.FilterDialogData
import co.belvirex.app.signIn
import co.belvirex.app.utils.repositories.wishlist.WishlistRepository
import co.belvirex.app.startServerAndConfiguration
import co.belvirex.commondomain.settings.Filter
import co.belvirex.commondomain.settings.FilterCategory
import co.belvirex.datamodel.models.commerce.BelvirexCollection
import co.belvirex.datamodel.models.pokos.RemoveFromWishlistParameter
import co.belvirex.standin.StandInServer
import com.belvirex.tracker.events.CollectionViewSource
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProductsListViewModelTest {

    private lateinit var viewModel: ProductsListViewModel

    @Before
    fun setUp() {
        // The server and configuration are started before the model is constructed. Each test gets
        // a new model, so LiveData values do not carry over between tests.
        startServerAndConfiguration()
        viewModel = ProductsListViewModel()
    }

    @After
    fun tearDown() = StandInServer.stop()

    /**
     * Keeps only the part of each product id after the last slash, so an id ending in "/101"
     * compares as "101"; an id with no slash is kept whole. A null list reads as empty.
     */
    private fun productIds() = viewModel.productsLiveData.value.orEmpty().map { it.product.id.substringAfterLast('/') }

    /**
     * Waits until progress is explicitly false; a null value, before any load has started, does
     * not count as loaded.
     */
    private fun loaded() = idleUntil { viewModel.progressLiveData.value == false }

    /**
     * Builds a single "Color" category with one Filter per name; for example, filters("Red",
     * "Blue") gives Color with Red and Blue.
     */
    private fun filters(vararg colors: String) = listOf(FilterCategory("Color", colors.map { Filter(it) }))

    @Test
    fun showsACollectionByRawIdWithFavouritesAndCountdowns() {
        signIn("tok-ada")
        // Collection 11 yields four products. For this token only the second is a favourite, and
        // only the third carries a countdown holder. The sort index starts at 0.
        viewModel.onCreate(collectionRawId = "11")
        loaded()

        assertEquals("DRESSES", viewModel.titleLiveData.value)
        assertEquals(true, viewModel.showFiltersButtonLiveData.value)
        assertEquals(listOf("101", "102", "103", "104"), productIds())
        val products = viewModel.productsLiveData.value!!
        assertEquals(listOf(false, true, false, false), products.map { it.favorite })
        assertNotNull(products[2].countdownTimerStateHolder)
        assertNull(products[3].countdownTimerStateHolder)
        assertEquals(0, viewModel.selectedSortIndexLiveData.value)

        // onProductLaunched republishes the list. await takes the next value, whose third holder
        // must have at least one whole day left.
        viewModel.onProductLaunched(products[2].product)
        assertTrue(viewModel.productsLiveData.await()[2].countdownTimerStateHolder!!.remainingTime.toDays() > 0)
    }

    @Test
    fun findsCollectionsByHandleOrTakesAGivenOneAndReportsAMissingOne() {
        viewModel.onCreate(collectionHandle = "jackets")
        loaded()
        assertEquals(listOf("105", "106"), productIds())

        val advanced = ProductsListViewModel()
        // A collection passed in directly publishes its title to the search bar and leaves the
        // filters button hidden.
        advanced.onCreate(collection = BelvirexCollection("gid://shopify/Collection/14", "empty", "Coming soon"), source = CollectionViewSource.advanced_search)
        assertEquals("Coming soon", advanced.searchBarLiveData.await())
        assertEquals(false, advanced.showFiltersButtonLiveData.await())

        val missing = ProductsListViewModel()
        missing.onCreate(collectionRawId = "99")
        // An unknown raw id surfaces as a Dialog error carrying collection_unavailable_message.
        assertEquals(R.string.collection_unavailable_message, (missing.showErrorLiveData.await() as ErrorType.Dialog).messageRes)
    }

    @Test
    fun pagesUntilNothingMoreAndSorts() {
        // Collection 13 pages as 4 products from onCreate, then 8 after the first bottom reach.
        // The second bottom reach requests nothing, so only two product requests are recorded.
        viewModel.onCreate(collectionRawId = "13")
        loaded()
        assertEquals(4, productIds().size)
        viewModel.onListBottomReached()
        idleUntil { productIds().size == 8 }
        viewModel.onListBottomReached()
        loaded()
        assertEquals(2, StandInServer.requests.count { it.endsWith("/collections/13/products") })

        val sortOptions = viewModel.sortOptionsLiveData.value!!
        // Choosing index 2, the price-ascending option, reloads the list with 107 first.
        viewModel.sortItemSelected(2, sortOptions[2])
        idleUntil { productIds().firstOrNull() == "107" }
        assertEquals(2, viewModel.selectedSortIndexLiveData.value)
        assertEquals("price-ascending", sortOptions[2].key)
    }

    @Test
    fun searchesPageByPageAndFiltersWithChips() {
        // Search "e" grows from 4 to 8 to 11 items. The short third page ends paging, so the last
        // bottom reach sends nothing. That makes three search requests for "e", plus the one from
        // the "silk" model, for four in all.
        viewModel.onCreate(searchQuery = "e")
        loaded()
        // a second search list pages on its own
        ProductsListViewModel().apply { onCreate(searchQuery = "silk") }.progressLiveData.await { !it }
        viewModel.onListBottomReached()
        idleUntil { productIds().size == 8 }
        viewModel.onListBottomReached()
        idleUntil { productIds().size == 11 }
        viewModel.onListBottomReached()
        loaded()
        assertEquals(4, StandInServer.requests.count { it.endsWith("/search") })

        viewModel.showFilters()
        val dialog = viewModel.showFiltersDialogSingleEvent.await() as FilterDialogData.Search
        assertEquals(listOf("Product type", "Vendor", "Color", "Size"), dialog.filterCategories.map { it.title })

        // Applying a Red filter publishes "Red" as a chip and narrows the results to 101 and 104.
        // The sort index becomes -1.
        viewModel.applyFilters(FilterQuery.Search("e", filters("Red")))
        idleUntil { viewModel.filterOptionsLiveData.value == listOf("Red") }
        assertEquals(listOf("101", "104"), productIds())
        assertEquals(-1, viewModel.selectedSortIndexLiveData.value)

        viewModel.applyFilters(FilterQuery.Search("e", filters("Red", "Blue")))
        // Chips are published in sorted order, Blue before Red. removeSingleFilter(1) therefore
        // drops Red, leaving Blue, which yields 102, 105 and 108.
        idleUntil { viewModel.filterOptionsLiveData.value == listOf("Blue", "Red") }
        viewModel.removeSingleFilter(1)
        idleUntil { viewModel.filterOptionsLiveData.value == listOf("Blue") }
        loaded()
        assertEquals(listOf("102", "105", "108"), productIds())

        viewModel.applyFilters(FilterQuery.Search("e"))
        // A query with no filters restores sort index 0 and a first page of four.
        idleUntil { viewModel.selectedSortIndexLiveData.value == 0 && productIds().size == 4 }

        StandInServer.stop()
        // With the server stopped, the filtered search fails and reports a Snackbar error rather
        // than a Dialog.
        viewModel.applyFilters(FilterQuery.Search("e", filters("Red")))
        assertEquals(R.string.search_something_went_wront_error, (viewModel.showErrorLiveData.await() as ErrorType.Snackbar).messageRes)
    }

    @Test
    fun opensCollectionFilters() {
        viewModel.onCreate(collectionRawId = "12")
        loaded()
        viewModel.showFilters()
        val dialog = viewModel.showFiltersDialogSingleEvent.await() as FilterDialogData.Collection
        // The second category of collection 12 lists each vendor with a count of one.
        assertEquals(mapOf("Belvirex" to 1, "Northfold" to 1), dialog.filterCategories[1].filters.associate { it.title to it.amount })
    }

    @Test
    fun addsAndRemovesFavouritesByTheNumberOfLists() {
        signIn("tok-ada")
        viewModel.onCreate(collectionRawId = "11")
        loaded()
        val products = viewModel.productsLiveData.value!!.map { it.product }

        // For the first token, adding flips the row to favourite and removing an existing
        // favourite sends the DELETE. Removing the third product, which is not a favourite, posts
        // wishlist_remove_error.
        viewModel.onFavoriteClicked(true, products[0])
        idleUntil { viewModel.productsLiveData.value!![0].favorite }
        viewModel.onFavoriteClicked(false, products[1])
        idleUntil { "DELETE /wishlists/wl-ada/products/102" in StandInServer.requests }
        viewModel.onFavoriteClicked(false, products[2])
        assertEquals(BelvirexBaseApplication.instance.getString(R.string.wishlist_remove_error), viewModel.wishlistErrorSingleLiveEvent.await())

        signIn("tok-ben")
        val ben = ProductsListViewModel()
        ben.onCreate(collectionRawId = "11")
        idleUntil { ben.progressLiveData.value == false }
        // For the second token, adding and removing do not act directly. Instead they emit dialog
        // events that carry the product.
        ben.onFavoriteClicked(true, products[1])
        assertEquals(products[1], ben.showAddToWishlistDialogSingleEvent.await().product)
        ben.onFavoriteClicked(false, products[0])
        assertEquals(RemoveFromWishlistParameter(products[0]), ben.showRemoveFromWishlistDialogSingleEvent.await())
    }

    @Test
    fun asksToSignInWhenTheSessionExpiredAndRefreshesAfterLogIn() {
        // expiresIn = -1 signs in with an already expired session, so a favourite click emits the
        // no-session prompt instead of saving.
        signIn("tok-ada", expiresIn = -1)
        viewModel.onCreate(collectionRawId = "11")
        loaded()
        viewModel.onFavoriteClicked(true, viewModel.productsLiveData.value!![0].product)
        assertEquals("Create a Belvirex account to save your favorites.", viewModel.noSessionSingleLiveEvent.await().first)

        signIn("tok-ben")
        // The wishlist cache is rebuilt for the new token before onLogIn, and the test blocks
        // until that finishes. onLogIn then marks only the first product as a favourite.
        runBlocking { WishlistRepository.initializeWishlistCache() }
        viewModel.onLogIn()
        idleUntil { viewModel.productsLiveData.value!!.map { it.favorite } == listOf(true, false, false, false) }
        viewModel.favoriteDataSingleLiveEvent.await { !it.isSessionExpired }
    }
}

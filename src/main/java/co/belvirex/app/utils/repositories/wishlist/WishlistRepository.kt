/*
 * Talks to the wishlist service for the signed-in customer and keeps the lists in an in-memory map
 * keyed by list id. Every request carries a Bearer header built from the stored user token.
 * initializeWishlistCache replaces the whole map. Each add or remove sends one request, and store
 * then puts the list the server answers with into the map, replacing only that list. Lookups such
 * as the lists for a product, the favourite ids and membership read the map alone and send no
 * request.
 */
package co.belvirex.app.utils.repositories.wishlist

import co.belvirex.app.utils.helpers.PreferencesHelper
import co.belvirex.app.utils.network.ApiClient
import co.belvirex.app.utils.sealeds.exceptions.WishlistException
import co.belvirex.commondomain.global.BelvirexConfiguration
import co.belvirex.datamodel.helpers.RawIdHelper
import co.belvirex.utilities.Logger
import com.belvirex.tracker.events.WishlistAddType
import com.google.gson.annotations.SerializedName
import com.shopify.buy3.Storefront
import retrofit2.HttpException
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

data class WishlistItem(
    @SerializedName("productId") val productId: String,
    @SerializedName("variantId") val variantId: String,
    @SerializedName("addType") val addType: WishlistAddType? = null,
    @SerializedName("collectionId") val collectionId: String? = null,
    @SerializedName("collectionName") val collectionName: String? = null
)

data class Wishlist(
    @SerializedName("listId") val listId: String,
    @SerializedName("name") val name: String?,
    @SerializedName("items") val items: List<WishlistItem>
)

/**
 * Each call needs the Authorization header, and the item calls answer with the updated list.
 */
interface WishlistService {
    @GET("wishlists")
    suspend fun getWishlists(@Header("Authorization") authorization: String): List<Wishlist>

    @POST("wishlists/{listId}/items")
    suspend fun addItem(@Header("Authorization") authorization: String, @Path("listId") listId: String, @Body item: WishlistItem): Wishlist

    @DELETE("wishlists/{listId}/items/{variantId}")
    suspend fun removeItem(@Header("Authorization") authorization: String, @Path("listId") listId: String, @Path("variantId") variantId: String): Wishlist

    @DELETE("wishlists/{listId}/products/{productId}")
    suspend fun removeProduct(@Header("Authorization") authorization: String, @Path("listId") listId: String, @Path("productId") productId: String): Wishlist
}

interface WishlistRepositoryInterface {
    val supportsMultiWishlist: Boolean
    val isWishlistEnabled: Boolean

    /** The cached lists holding this variant, or any variant of the product with this raw id. */
    fun getWishlistsForProduct(variantId: String): List<Wishlist>

    suspend fun getWishlistCache(): Map<String, Wishlist>

    fun getAllFavoriteVariantIds(): Collection<String>

    suspend fun initializeWishlistCache()

    suspend fun addItemToWishlistWithId(
        wishlistId: String,
        variantId: String,
        product: Storefront.Product,
        type: WishlistAddType,
        collectionId: String?,
        collectionName: String?
    )

    suspend fun removeProductFromWishList(wishlistId: String, product: Storefront.Product)

    suspend fun removeVariantFromWishlist(listId: String, variantId: String, product: Storefront.Product)

    fun isProductInAnyList(variantId: String): Boolean
}

/**
 * The signed-in customer's wishlists, kept in a cache by list id.
 */
object WishlistRepository : WishlistRepositoryInterface {
    private val service by lazy { ApiClient.create(WishlistService::class.java) }
    private var cache: Map<String, Wishlist> = emptyMap()

    /**
     * The token is read on each access, so a new sign-in's token is used.
     */
    private val authorization: String
        get() = "Bearer ${PreferencesHelper.getInstance().getUserToken()?.token}"

    /**
     * Both an empty cache and a single list give false.
     */
    override val supportsMultiWishlist: Boolean
        get() = cache.size > 1

    override val isWishlistEnabled: Boolean
        get() = BelvirexConfiguration.getSettings()?.isWishlistEnabled == true

    /**
     * The argument is matched against both ids; for example, an item with productId "123" and
     * variantId "456" is found by either "123" or "456".
     */
    override fun getWishlistsForProduct(variantId: String): List<Wishlist> =
        cache.values.filter { list -> list.items.any { it.variantId == variantId || it.productId == variantId } }

    /** Loads the lists when none is cached; a failed load is logged and leaves the cache empty. */
    override suspend fun getWishlistCache(): Map<String, Wishlist> {
        // An empty map triggers a load, so a customer with no lists asks again on each call.
        if (cache.isEmpty()) {
            try {
                initializeWishlistCache()
            } catch (exception: Exception) {
                Logger.logError(Logger.getTAG(this), exception.message, exception)
            }
        }
        return cache
    }

    /**
     * A variant kept in several lists appears once.
     */
    override fun getAllFavoriteVariantIds(): Collection<String> = cache.values.flatMap { list -> list.items.map { it.variantId } }.toSet()

    override suspend fun initializeWishlistCache() {
        // The whole map is replaced; if two lists share a listId, the later one wins.
        cache = service.getWishlists(authorization).associateBy { it.listId }
    }

    /** Throws AddToWishlistException when the list can't take it. */
    override suspend fun addItemToWishlistWithId(
        wishlistId: String,
        variantId: String,
        product: Storefront.Product,
        type: WishlistAddType,
        collectionId: String?,
        collectionName: String?
    ) {
        // The product is stored by its raw id and the variant id as given.
        val item = WishlistItem(RawIdHelper.rawId(product), variantId, type, collectionId, collectionName)
        // Any failure is replaced by AddToWishlistException, and the cache stays as it was.
        store({ WishlistException.AddToWishlistException() }) { service.addItem(authorization, wishlistId, item) }
    }

    /** Throws NoVariantsToRemoveFromWishlistException when the list has none of its variants. */
    override suspend fun removeProductFromWishList(wishlistId: String, product: Storefront.Product) {
        // Only a 404 is mapped; other errors are rethrown unchanged.
        store({ if ((it as? HttpException)?.code() == 404) WishlistException.NoVariantsToRemoveFromWishlistException() else it }) {
            service.removeProduct(authorization, wishlistId, RawIdHelper.rawId(product))
        }
    }

    /** Throws RemoveFromWishlistException when the list can't let it go. */
    override suspend fun removeVariantFromWishlist(listId: String, variantId: String, product: Storefront.Product) {
        // Any failure becomes RemoveFromWishlistException.
        store({ WishlistException.RemoveFromWishlistException() }) { service.removeItem(authorization, listId, variantId) }
    }

    override fun isProductInAnyList(variantId: String): Boolean = getWishlistsForProduct(variantId).isNotEmpty()

    /** Caches the list the change answers with; a failed change is thrown as [failure] turns it. */
    private suspend fun store(failure: (Exception) -> Exception, change: suspend () -> Wishlist) {
        val wishlist = try {
            change()
        } catch (exception: Exception) {
            throw failure(exception)
        }
        // This builds a new map that adds the list or replaces the entry with the same listId,
        // leaving other lists untouched.
        cache = cache + (wishlist.listId to wishlist)
    }
}

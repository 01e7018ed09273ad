package co.belvirex.app.utils.dataSources.shopify.collections

import co.belvirex.app.models.filter.FilterQuery
import co.belvirex.app.utils.network.ApiClient
import co.belvirex.commondomain.settings.FilterCategory
import co.belvirex.commondomain.settings.NavigationItem
import co.belvirex.datamodel.models.sort.BaseSortOption
import com.google.gson.annotations.SerializedName
import com.shopify.buy3.Storefront
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * One page of products and where the next one starts.
 */
data class ProductsPage(
    @SerializedName("products") val products: List<Storefront.Product>,
    @SerializedName("hasNextPage") val hasNextPage: Boolean,
    @SerializedName("endCursor") val endCursor: String?
)

interface StorefrontService {
    @GET("menu")
    suspend fun getMenu(): List<NavigationItem>

    /** The products of these raw ids ("101,102"), priced in [currency]. */
    @GET("products")
    suspend fun getProducts(@Query("ids") ids: String, @Query("currency") currency: String): List<Storefront.Product>

    @GET("collections")
    suspend fun getCollections(@Query("ids") ids: String): List<Storefront.Collection>

    /** Answers 404 when no collection has that id or handle. */
    @GET("collection")
    suspend fun getCollection(@Query("id") id: String?, @Query("handle") handle: String?): Storefront.Collection

    @GET("collections/{collectionId}/products")
    suspend fun getCollectionProducts(
        @Path("collectionId") collectionId: String,
        @Query("sort") sort: String?,
        @Query("filter") filters: List<String>,
        @Query("first") first: Int,
        @Query("after") after: String?
    ): ProductsPage

    @GET("search")
    suspend fun searchProducts(
        @Query("query") query: String,
        @Query("sort") sort: String?,
        @Query("filter") filters: List<String>,
        @Query("first") first: Int,
        @Query("after") after: String?
    ): ProductsPage

    /** [type] is "collection" or "search". */
    @GET("sortOptions")
    suspend fun getSortOptions(@Query("for") type: String): List<BaseSortOption>

    @GET("filters")
    suspend fun getFilterCategories(@Query("collection") collectionId: String?, @Query("query") query: String?): List<FilterCategory>
}

/**
 * The shop's collections, browse menu, products, sort options and filters, from the Storefront API.
 */
object ShopifyCollectionsDataSource : StorefrontService by ApiClient.createStorefront(StorefrontService::class.java) {
    /** The chosen filter values as the Storefront takes them: "Category:Value". */
    fun filterParameters(filterQuery: FilterQuery?): List<String> =
        filterQuery?.filterCategories.orEmpty().flatMap { category -> category.filters.map { "${category.title}:${it.title}" } }
}

/*
 * Talks to the app backend for order protection's quote and set-up, and to the Shopify collections
 * data source for the product that stands for the fee. Each call catches its own exception. The
 * quote and product calls hand the exception back in an ObjectResult.Failure, while the set-up
 * call logs it and returns null. Whether the feature is on comes from the app configuration, read
 * afresh on each access.
 */
package co.belvirex.app.cart.data.remote.repository

import co.belvirex.app.models.app.ObjectResult
import co.belvirex.app.models.cart.RouteProtectionQuoteResult
import co.belvirex.app.utils.dataSources.shopify.collections.ShopifyCollectionsDataSource
import co.belvirex.app.utils.network.ApiClient
import co.belvirex.app.utils.repositories.appswitch.AppSwitchRepository
import co.belvirex.app.utils.repositories.multicurrency.MultiCurrencyRepository
import co.belvirex.commondomain.global.BelvirexConfiguration
import co.belvirex.commondomain.integrations.IntegrationRequest
import co.belvirex.datamodel.helpers.RawIdHelper
import co.belvirex.utilities.Logger
import com.google.gson.annotations.SerializedName
import com.shopify.buy3.Storefront
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/** Order protection's set-up: its icon and the shop product that stands for the protection fee. */
data class OrderProtectionData(
    @SerializedName("iconUrl") val iconUrl: String? = null,
    @SerializedName("productId") val productId: Long? = null
)

/**
 * Retrofit endpoints, both keyed by the app id in the path; the quote posts the whole request as
 * its body.
 */
interface OrderProtectionService {
    @GET("apps/{appId}/orderProtection")
    suspend fun getData(@Path("appId") appId: String): OrderProtectionData

    @POST("apps/{appId}/orderProtection/quote")
    suspend fun getQuote(@Path("appId") appId: String, @Body request: IntegrationRequest): RouteProtectionQuoteResult
}

interface OrderProtectionRepositoryInterface {
    val isEnabled: Boolean

    suspend fun fetchProtectionQuote(request: IntegrationRequest): ObjectResult<RouteProtectionQuoteResult>

    /** Null when it can't be loaded. */
    suspend fun getOrderProtectionData(): OrderProtectionData?

    /** The product of this global id, priced in the selected currency. */
    suspend fun findRouteAsProduct(productId: String): ObjectResult<Storefront.Product>
}

/**
 * The "Route" order protection integration, through the app's backend.
 */
class OrderProtectionRepository(
    private val service: OrderProtectionService = ApiClient.create(OrderProtectionService::class.java),
    private val dataSource: ShopifyCollectionsDataSource = ShopifyCollectionsDataSource
) : OrderProtectionRepositoryInterface {

    /**
     * A missing integrations block or flag counts as off, since only a true value passes.
     */
    override val isEnabled: Boolean
        get() = BelvirexConfiguration.integrations?.orderProtection == true

    override suspend fun fetchProtectionQuote(request: IntegrationRequest): ObjectResult<RouteProtectionQuoteResult> = try {
        // The app id in the path is taken from the request itself, not from the current app.
        ObjectResult.Success(service.getQuote(request.appId, request))
    } catch (exception: Exception) {
        ObjectResult.Failure(exception)
    }

    override suspend fun getOrderProtectionData(): OrderProtectionData? = try {
        // Unlike the quote, this uses whichever app is current at the time of the call.
        service.getData(AppSwitchRepository.getCurrentAppId())
    } catch (exception: Exception) {
        Logger.logError(Logger.getTAG(this), exception.message, exception)
        null
    }

    override suspend fun findRouteAsProduct(productId: String): ObjectResult<Storefront.Product> = try {
        // The global id is turned into its raw form for the lookup, and only the first product
        // returned is used; an empty result becomes a failure naming the id.
        dataSource.getProducts(RawIdHelper.rawId(productId), MultiCurrencyRepository.currentSelectedCurrency).firstOrNull()
            ?.let { ObjectResult.Success(it) } ?: ObjectResult.Failure(NoSuchElementException("No product $productId"))
    } catch (exception: Exception) {
        ObjectResult.Failure(exception)
    }
}

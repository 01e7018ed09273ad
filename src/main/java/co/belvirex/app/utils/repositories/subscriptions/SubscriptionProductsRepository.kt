package co.belvirex.app.utils.repositories.subscriptions

import co.belvirex.app.utils.network.ApiClient
import co.belvirex.app.utils.repositories.appswitch.AppSwitchRepository
import co.belvirex.commondomain.global.BelvirexConfiguration
import co.belvirex.utilities.Logger
import retrofit2.http.GET
import retrofit2.http.Path

interface SubscriptionProductsService {
    @GET("apps/{appId}/subscriptions/products")
    suspend fun getSubscriptionProducts(@Path("appId") appId: String): List<String>
}

/**
 * The ids of the products the subscriptions provider sells as subscriptions.
 */
object SubscriptionProductsRepository {
    private val service by lazy { ApiClient.create(SubscriptionProductsService::class.java) }

    var productIds: Set<String> = emptySet()
        private set

    fun isEnabled(): Boolean = BelvirexConfiguration.integrations?.subscriptions == true

    /**
     * A failure is logged and leaves no product a subscription; start-up goes on.
     */
    suspend fun init() {
        try {
            productIds = service.getSubscriptionProducts(AppSwitchRepository.getCurrentAppId()).toSet()
        } catch (exception: Exception) {
            Logger.logError(Logger.getTAG(this), exception.message, exception)
        }
    }
}

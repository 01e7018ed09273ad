package co.belvirex.app.utils.repositories.giftengine

import co.belvirex.app.utils.network.ApiClient
import co.belvirex.app.utils.repositories.appswitch.AppSwitchRepository
import co.belvirex.commondomain.global.BelvirexConfiguration
import com.google.gson.annotations.SerializedName
import com.shopify.buy3.Storefront
import java.math.BigDecimal
import retrofit2.http.GET
import retrofit2.http.Path

/** The gift with purchase on offer: what the cart must reach and the gifts to choose from. */
data class GiftOffer(
    @SerializedName("minimumSpend") val minimumSpend: BigDecimal,
    @SerializedName("products") val products: List<Storefront.Product>
)

interface GiftEngineService {
    @GET("apps/{appId}/giftEngine/offer")
    suspend fun getGiftOffer(@Path("appId") appId: String): GiftOffer
}

/**
 * The gift-with-purchase engine, as the app configuration sets it up, and its offer.
 */
class GiftEngineRepository(private val service: GiftEngineService = ApiClient.create(GiftEngineService::class.java)) {
    val isEnabled: Boolean
        get() = BelvirexConfiguration.getSettings()?.giftEngine?.isEnabled == true

    val cartBannerImageUrl: String?
        get() = BelvirexConfiguration.getSettings()?.giftEngine?.cartBannerImageUrl

    suspend fun getGiftOffer(): GiftOffer = service.getGiftOffer(AppSwitchRepository.getCurrentAppId())
}

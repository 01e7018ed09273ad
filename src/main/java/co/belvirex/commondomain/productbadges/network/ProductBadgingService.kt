/*
 * Retrofit endpoint that fetches the consumer badges for one app id, with the id substituted into
 * the request path.
 */
package co.belvirex.commondomain.productbadges.network

import co.belvirex.commondomain.productbadges.network.response.ProductBadgesResponse

import retrofit2.http.GET
import retrofit2.http.Path

interface ProductBadgingService {

    @GET("productBadging/consumerBadges/{appId}")
    suspend fun getConsumerBadges(@Path("appId") appId: String): ProductBadgesResponse
}

package co.belvirex.app.utils.network

import co.belvirex.app.utils.helpers.BuildConfigUtil
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit services of the app's backend and of the shop's Storefront API, at the addresses the build
 * gives.
 */
object ApiClient {
    private val backend: Retrofit by lazy { retrofit(BuildConfigUtil().backendUrl) }
    private val storefront: Retrofit by lazy { retrofit(BuildConfigUtil().storefrontUrl) }

    private fun retrofit(baseUrl: String) =
        Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).build()

    fun <T> create(service: Class<T>): T = backend.create(service)

    fun <T> createStorefront(service: Class<T>): T = storefront.create(service)
}

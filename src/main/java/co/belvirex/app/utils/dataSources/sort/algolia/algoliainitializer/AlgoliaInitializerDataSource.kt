/*
 * Reads whether Algolia is switched on in the loaded configuration, and fetches the Algolia
 * application id and index name for the current app from the backend.
 */
package co.belvirex.app.utils.dataSources.sort.algolia.algoliainitializer

import co.belvirex.app.utils.network.ApiClient
import co.belvirex.app.utils.repositories.appswitch.AppSwitchRepository
import co.belvirex.commondomain.global.BelvirexConfiguration
import com.google.gson.annotations.SerializedName
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * Where the app's products are indexed for search.
 */
data class AlgoliaSettings(
    @SerializedName("applicationId") val applicationId: String? = null,
    @SerializedName("indexName") val indexName: String? = null
)

interface AlgoliaInitializerService {
    @GET("apps/{appId}/algolia")
    suspend fun getSettings(@Path("appId") appId: String): AlgoliaSettings
}

object AlgoliaInitializerDataSource {
    /**
     * Created on first use, so the backend client is not built until settings are fetched.
     */
    private val service by lazy { ApiClient.create(AlgoliaInitializerService::class.java) }

    /**
     * False when the configuration has no integrations or no algolia flag.
     */
    fun isAlgoliaEnabled(): Boolean = BelvirexConfiguration.integrations?.algolia == true

    suspend fun fetchSettings(): AlgoliaSettings = service.getSettings(AppSwitchRepository.getCurrentAppId())
}

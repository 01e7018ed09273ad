/*
 * Fetches the current app's configuration from the backend at start-up and stores it globally,
 * then reports an opened push notification. initialize must finish before any code reads
 * BelvirexConfiguration. The notification report runs in the caller's scope, so it can outlive
 * initialize but is cancelled with that scope.
 */
package co.belvirex.app.utils.repositories.appstartup

import co.belvirex.app.utils.network.ApiClient
import co.belvirex.app.utils.repositories.appswitch.AppSwitchRepository
import co.belvirex.commondomain.app.AppConfiguration
import co.belvirex.commondomain.global.BelvirexConfiguration
import co.belvirex.utilities.LogInterface
import co.belvirex.utilities.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface AppStartUpService {
    @GET("apps/{appId}/configuration")
    suspend fun getConfiguration(@Path("appId") appId: String): AppConfiguration

    @POST("apps/{appId}/notifications/{notificationId}/opened")
    suspend fun notificationOpened(@Path("appId") appId: String, @Path("notificationId") notificationId: String)
}

interface AppStartUpRepositoryInterface {
    /**
     * Loads the app's configuration into BelvirexConfiguration; throws when it can't. The opening of
     * the notification [notificationId] (if any) is then reported in [scope], without waiting.
     */
    suspend fun initialize(scope: CoroutineScope, notificationId: String?)
}

class AppStartUpRepository(
    private val service: AppStartUpService = ApiClient.create(AppStartUpService::class.java),
    private val logger: LogInterface = Logger
) : AppStartUpRepositoryInterface {

    override suspend fun initialize(scope: CoroutineScope, notificationId: String?) {
        val appId = AppSwitchRepository.getCurrentAppId()
        // A failed fetch throws out of initialize before the configuration is updated or the
        // notification is reported.
        BelvirexConfiguration.update(service.getConfiguration(appId))

        notificationId?.let {
            scope.launch {
                // A failed report is logged and dropped, so it cannot fail start-up or cancel the
                // caller's scope.
                try {
                    service.notificationOpened(appId, it)
                } catch (exception: Exception) {
                    // The qualified this makes the tag name the repository rather than the
                    // coroutine.
                    logger.logError(Logger.getTAG(this@AppStartUpRepository), exception.message, exception)
                }
            }
        }
    }
}

/*
 * Keeps the signed-in shopper's loyalty status in one LiveData and exposes its points, redeem flag
 * and reward flag as mapped LiveData. The status loads when it gains an active observer, which
 * happens once any of the mapped values is observed. checkRedemption posts to the redemption
 * endpoint and stores the status it returns. Both go through update, which needs a stored user
 * token.
 */
package co.belvirex.app.loyalty.utils.repositories

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import co.belvirex.app.utils.helpers.PreferencesHelper
import co.belvirex.app.utils.network.ApiClient
import co.belvirex.app.utils.repositories.loyalty.LoyaltyRepositoryInterface
import co.belvirex.utilities.Logger
import com.google.gson.annotations.SerializedName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

data class LoyaltyStatus(
    @SerializedName("pointsBalance") val pointsBalance: Int = 0,
    @SerializedName("canRedeemRewards") val canRedeemRewards: Boolean = false,
    @SerializedName("hasRewardToApply") val hasRewardToApply: Boolean = false
)

interface LoyaltyService {
    @GET("loyalty")
    suspend fun getStatus(@Header("Authorization") authorization: String): LoyaltyStatus

    @POST("loyalty/redemption")
    suspend fun checkRedemption(@Header("Authorization") authorization: String): LoyaltyStatus
}

/**
 * The signed-in shopper's loyalty status, loaded each time something starts watching it.
 */
object LoyaltyRepository : LoyaltyRepositoryInterface {
    private val service by lazy { ApiClient.create(LoyaltyService::class.java) }
    /**
     * The Main dispatcher lets the result be set on LiveData directly; the supervisor keeps one
     * failed call from cancelling the scope for later ones.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private val status = object : MutableLiveData<LoyaltyStatus>() {
        // Runs each time the status goes from no active observers to some, so it reloads whenever
        // observing resumes after a stop.
        override fun onActive() = update { getStatus(it) }
    }

    override val pointsBalanceLiveData: LiveData<Int> = Transformations.map(status) { it.pointsBalance }
    override val hasRewardToApplyLiveData: LiveData<Boolean> = Transformations.map(status) { it.hasRewardToApply }
    override val canRedeemRewardsLiveData: LiveData<Boolean> = Transformations.map(status) { it.canRedeemRewards }

    override fun checkRedemption() = update { checkRedemption(it) }

    /** Guests have no status; a failed call is logged and keeps the last one. */
    private fun update(call: suspend LoyaltyService.(String) -> LoyaltyStatus) {
        // The token is read at each call, so a token stored after sign-in is used by the next
        // load.
        val token = PreferencesHelper.getInstance().getUserToken()?.token ?: return
        scope.launch {
            try {
                // The token is sent as a bearer Authorization header.
                status.value = service.call("Bearer $token")
            } catch (exception: Exception) {
                Logger.logError(Logger.getTAG(this@LoyaltyRepository), exception.message, exception)
            }
        }
    }
}

package co.belvirex.app.utils.repositories.loyalty

import androidx.lifecycle.LiveData

interface LoyaltyRepositoryInterface {
    val pointsBalanceLiveData: LiveData<Int>
    val hasRewardToApplyLiveData: LiveData<Boolean>
    val canRedeemRewardsLiveData: LiveData<Boolean>

    /** Asks whether a reward now applies to the signed-in shopper's cart. */
    fun checkRedemption()
}

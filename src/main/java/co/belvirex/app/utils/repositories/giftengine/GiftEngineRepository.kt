package co.belvirex.app.utils.repositories.giftengine

import co.belvirex.commondomain.global.BelvirexConfiguration

/**
 * The gift-with-purchase engine, as the app configuration sets it up.
 */
class GiftEngineRepository {
    val isEnabled: Boolean
        get() = BelvirexConfiguration.getSettings()?.giftEngine?.isEnabled == true

    val cartBannerImageUrl: String?
        get() = BelvirexConfiguration.getSettings()?.giftEngine?.cartBannerImageUrl
}

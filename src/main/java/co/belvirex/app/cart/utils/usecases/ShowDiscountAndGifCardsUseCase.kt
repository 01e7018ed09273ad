package co.belvirex.app.cart.utils.usecases

import co.belvirex.commondomain.global.BelvirexConfiguration
import co.belvirex.commondomain.global.BelvirexConfigurationInterface

/**
 * Whether the cart offers the discount-code and gift-card buttons, as the app configuration says.
 */
class ShowDiscountAndGifCardsUseCase(private val configuration: BelvirexConfigurationInterface = BelvirexConfiguration) {
    fun areDiscountsEnabled(): Boolean = configuration.getSettings()?.areDiscountsEnabled == true

    fun areGiftCardsEnabled(): Boolean = configuration.getSettings()?.areGiftCardsEnabled == true
}

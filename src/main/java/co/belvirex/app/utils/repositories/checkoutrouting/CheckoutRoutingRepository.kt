package co.belvirex.app.utils.repositories.checkoutrouting

import co.belvirex.app.utils.enums.PaymentType
import co.belvirex.app.utils.repositories.user.UserRepository
import co.belvirex.commondomain.global.BelvirexConfiguration

/** A way to pay at checkout; null for a payment type this app does not know. */
data class CheckoutOption(val paymentType: PaymentType?)

/**
 * The checkout options of the app configuration, and whether checkout needs a signed-in shopper.
 */
object CheckoutRoutingRepository {
    fun getCheckoutOptions(): List<CheckoutOption> =
        BelvirexConfiguration.getSettings()?.checkoutOptions.orEmpty().map { option ->
            CheckoutOption(PaymentType.values().firstOrNull { it.name == option.paymentType })
        }

    fun getPaymentOptions(): List<PaymentType> = getCheckoutOptions().mapNotNull { it.paymentType }

    val shouldSignIn: Boolean
        get() = BelvirexConfiguration.getSettings()?.isSignInRequiredForCheckout == true && !UserRepository.isUserLoggedIn
}

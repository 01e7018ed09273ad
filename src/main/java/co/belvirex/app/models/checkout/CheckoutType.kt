/*
 * Maps a checkout's payment type to the checkout kind reported to analytics.
 */
package co.belvirex.app.models.checkout

import co.belvirex.app.utils.enums.PaymentType

/**
 * How a checkout is completed, for analytics.
 */
enum class CheckoutType {
    WEB_CHECKOUT,
    SHOP_PAY_CHECKOUT;

    companion object {
        /**
         * Without an else branch, each new PaymentType constant needs its own case here.
         */
        fun getFromPaymentType(paymentType: PaymentType): CheckoutType = when (paymentType) {
            PaymentType.WEB -> WEB_CHECKOUT
            PaymentType.SHOP_PAY -> SHOP_PAY_CHECKOUT
        }
    }
}

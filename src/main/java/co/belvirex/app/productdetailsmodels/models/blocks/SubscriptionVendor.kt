package co.belvirex.app.productdetailsmodels.models.blocks

/**
 * The subscriptions provider of a subscription block.
 */
enum class SubscriptionVendor {
    RECHARGE,
    BOLD;

    companion object {
        fun fromString(value: String?): SubscriptionVendor? = enumFromString<SubscriptionVendor>(value)
    }
}

package co.belvirex.app.productdetailsmodels.models.blocks

/**
 * The pay-later provider of an installment block.
 */
enum class InstallmentProviderVendor {
    AFTERPAY,
    KLARNA,
    AFFIRM,
    SEZZLE;

    companion object {
        fun fromString(value: String?): InstallmentProviderVendor? = enumFromString<InstallmentProviderVendor>(value)
    }
}

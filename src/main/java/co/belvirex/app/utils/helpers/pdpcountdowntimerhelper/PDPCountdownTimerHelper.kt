/*
 * Finds a product's launch date from the countdown block in the product page settings. The block
 * names a metafield namespace and key, and that metafield's value is parsed as an ISO-8601
 * instant. The block is mapped afresh from the configuration on every access, so each public
 * method sees the current settings.
 */
package co.belvirex.app.utils.helpers.pdpcountdowntimerhelper

import co.belvirex.app.productdetailsmodels.models.blocks.PDPBlock
import co.belvirex.app.productdetailsmodels.utils.helpers.PDPRawBlockMapper
import co.belvirex.commondomain.global.BelvirexConfiguration
import co.belvirex.commondomain.global.BelvirexConfigurationInterface
import com.shopify.buy3.Storefront
import java.time.Instant

interface PDPCountdownTimerHelperInterface {
    fun hasValidFutureMetafieldDate(product: Storefront.Product): Boolean

    fun getDateFromCountdownTimerMetafield(product: Storefront.Product): Instant

    fun hasCountdownTimerBlock(): Boolean
}

/**
 * A product's launch date is the metafield that the product page's countdown block names.
 */
class PDPCountdownTimerHelper(
    private val configuration: BelvirexConfigurationInterface = BelvirexConfiguration
) : PDPCountdownTimerHelperInterface {

    private val countdownTimerBlock: PDPBlock.CountdownTimer?
        get() = PDPRawBlockMapper.map(configuration.getSettings()?.productPageBlocks.orEmpty())
            .filterIsInstance<PDPBlock.CountdownTimer>()
            .firstOrNull()

    override fun hasCountdownTimerBlock(): Boolean = countdownTimerBlock != null

    override fun hasValidFutureMetafieldDate(product: Storefront.Product): Boolean =
        metafieldDate(product)?.isAfter(Instant.now()) == true

    /** The epoch when the product has no readable date. */
    override fun getDateFromCountdownTimerMetafield(product: Storefront.Product): Instant =
        metafieldDate(product) ?: Instant.EPOCH

    private fun metafieldDate(product: Storefront.Product): Instant? {
        val block = countdownTimerBlock ?: return null
        val value = product.metafields.firstOrNull { it.namespace == block.namespace && it.key == block.key }?.value
        // Any text Instant.parse rejects, such as a date without a time, becomes null instead of
        // throwing.
        return value?.let { runCatching { Instant.parse(it) }.getOrNull() }
    }
}

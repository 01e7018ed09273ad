/*
 * Describes the block kinds a layout can hold as a sealed hierarchy, so a `when` over a PDPBlock
 * can be checked for exhaustiveness and must handle each kind. Every variant carries a tags list
 * and adds only the settings its kind needs. Most of those settings are nullable, so readers must
 * handle absent values.
 */
package co.belvirex.app.productdetailsmodels.models.blocks

sealed class PDPBlock {

    /**
     * Defaults to an empty list. Every data class overrides it as its first constructor property,
     * also defaulting to empty; only Unknown inherits this base value.
     */
    open val tags: List<String> = listOf()

    /**
     * A single shared instance with no settings, compared by identity, and its tags are always
     * empty.
     */
    object Unknown : PDPBlock()

    data class Gallery(
        override val tags: List<String> = listOf(),
    ) : PDPBlock()

    /**
     * Because tags comes first with a default, callers who omit it must pass the later required
     * flags by name.
     */
    data class ProductInfo(
        override val tags: List<String> = listOf(),
        val displayVendor: Boolean,
        val displayCustomPriceRange: Boolean,
    ) : PDPBlock()

    data class ProductVideo(
        override val tags: List<String> = listOf()
    ) : PDPBlock()

    /**
     * Every setting here besides tags is nullable, so a Link can be built with all of them null.
     */
    data class Link(
        override val tags: List<String> = listOf(),
        val sourceType: LinkSourceType?,
        val displayMethod: DisplayMethod?,
        val title: String?,
        val source: String?,
        val ratioMultiplier: Float?,
    ) : PDPBlock()

    data class ImageBanner(
        override val tags: List<String> = listOf(),
        val destination: ImageBannerDestination?,
        val destinationSource: String?,
        val source: String?,
        val ratioMultiplier: Float?
    ) : PDPBlock()

    data class VideoBanner(
        override val tags: List<String> = listOf(),
        val source: String?,
        val thumbnailSource: String?,
        val multiplier: Float?
    ) : PDPBlock()

    data class VariantSelectionDropdown(
        override val tags: List<String> = listOf(),
        val optionsToDisplayImagesInDropdown: List<String>,
    ) : PDPBlock()

    data class VariantSelectionInline(
        override val tags: List<String> = listOf(),
    ) : PDPBlock()

    data class ProductDescription(
        override val tags: List<String> = listOf(),
        val displayMethod: DisplayMethod?,
        val title: String?,
        val displayOnOpen: Boolean
    ) : PDPBlock()

    /**
     * productTags is a separate list from the inherited tags. The two are compared independently
     * by the generated equals.
     */
    data class ProductTags(
        override val tags: List<String> = listOf(),
        val productTags: List<String>,
        val customTags: List<CustomTag> = listOf()
    ) : PDPBlock()

    /**
     * id, url and version are required and non-null; only multiplier may be absent.
     */
    data class CustomBlock(
        override val tags: List<String> = listOf(),
        val id: String,
        val url: String,
        val multiplier: Float?,
        val version: String,
    ) : PDPBlock()

    data class InstallmentProvider(
        override val tags: List<String> = listOf(),
        val vendor: InstallmentProviderVendor?,
        val showInstallmentPayWhenDefaultCurrencySelected: Boolean
    ) : PDPBlock()

    data class PaymentButtons(
        override val tags: List<String> = listOf(),
        val ctaTitle: String?
    ) : PDPBlock()

    data class RecentlyViewed(
        override val tags: List<String> = listOf()
    ) : PDPBlock()

    data class RelatedProducts(
        override val tags: List<String> = listOf(),
        val title: String?,
        val vendor: RelatedProductsVendor?,
        val relationship: NostoRelationship?
    ) : PDPBlock()

    data class Reviews(
        override val tags: List<String> = listOf()
    ) : PDPBlock()

    data class UGC(
        override val tags: List<String> = listOf(),
        val title: String?
    ) : PDPBlock()

    /**
     * namespace and key are the only required settings; headline and backgroundColor may be null.
     */
    data class CountdownTimer(
        override val tags: List<String> = listOf(),
        val namespace: String,
        val key: String,
        val headline: String?,
        val backgroundColor: String?
    ) : PDPBlock()

    data class Share(
        override val tags: List<String> = listOf()
    ) : PDPBlock()

    data class SisterProducts(
        override val tags: List<String> = listOf()
    ) : PDPBlock()

    data class Subscription(
        override val tags: List<String> = listOf(),
        val vendor: SubscriptionVendor?
    ) : PDPBlock()

}

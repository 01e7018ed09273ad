/*
 * Turns a list of RawPDPBlock entries into typed PDPBlock models. map walks the raw list in order
 * and hands each entry to convert. convert picks a PDPBlock subtype from the raw type and fills
 * its fields from the entry's tags and id, and from keyed lookups in its features, metadata and
 * vendor sections. Enum-like fields are built with each target type's fromString, and nested JSON
 * is read directly with Gson. The mapper holds no state, so calls can come in any order.
 */
package co.belvirex.app.productdetailsmodels.utils.helpers

import co.belvirex.app.productdetailsmodels.models.blocks.CustomTag
import co.belvirex.app.productdetailsmodels.models.blocks.DisplayMethod
import co.belvirex.app.productdetailsmodels.models.blocks.ImageBannerDestination
import co.belvirex.app.productdetailsmodels.models.blocks.InstallmentProviderVendor
import co.belvirex.app.productdetailsmodels.models.blocks.LinkSourceType
import co.belvirex.app.productdetailsmodels.models.blocks.NostoRelationship
import co.belvirex.app.productdetailsmodels.models.blocks.PDPBlock
import co.belvirex.app.productdetailsmodels.models.blocks.RelatedProductsVendor
import co.belvirex.app.productdetailsmodels.models.blocks.SubscriptionVendor
import co.belvirex.commonandroid.extensions.strings.getAsColor
import co.belvirex.commondomain.settings.RawPDPBlock
import co.belvirex.commondomain.settings.enums.RawPDPBlockType
import co.belvirex.utilities.extensions.kotlin.orFalse
import com.google.gson.JsonElement

/**
 * Only map is public; convert is private.
 */
object PDPRawBlockMapper {

    /**
     * Each raw entry is converted on its own, so the output has one block per input entry in the
     * same order, and an empty input gives an empty list.
     */
    fun map(rawPDPBlocks: List<RawPDPBlock>): List<PDPBlock> {
        return rawPDPBlocks.map { convert(it) }
    }

    /**
     * with lets type, tags, id and the getFrom lookups resolve against the raw block, so the
     * branches read them without a qualifier.
     */
    private fun convert(rawPDPBlock: RawPDPBlock): PDPBlock = with(rawPDPBlock) {
        // Every branch passes tags.orEmpty(), so null tags never reach a PDPBlock. Display
        // switches mostly come from features, text and media from metadata, and provider choices
        // from vendor.
        when (type) {
            RawPDPBlockType.GALLERY ->
                PDPBlock.Gallery(tags = tags.orEmpty())

            // Both flags pass false as their fallback argument.
            RawPDPBlockType.PRODUCT_INFORMATION ->
                PDPBlock.ProductInfo(
                    tags = tags.orEmpty(),
                    displayVendor = getFromFeaturesAsBoolean("displayVendor", false),
                    displayCustomPriceRange = getFromFeaturesAsBoolean("displayCustomPriceRange", false),
                )

            // displayOnOpen sits inside the metadata's accordion object. If that object or its
            // member is missing, the safe calls give null and orFalse turns the null into false.
            RawPDPBlockType.PRODUCT_DESCRIPTION ->
                PDPBlock.ProductDescription(
                    tags = tags.orEmpty(),
                    displayMethod = DisplayMethod.fromString(getFromFeatures("displayMethod")),
                    title = getFromMetadata("title"),
                    displayOnOpen = getFromMetadataAsJsonObject("accordion")?.get("displayOnOpen")?.asBoolean.orFalse()
                )

            RawPDPBlockType.PAYMENT_BUTTONS ->
                PDPBlock.PaymentButtons(
                    tags = tags.orEmpty(),
                    ctaTitle = getFromMetadata("ctaCopy")
                )

            // The destination kind comes from features, but its target value comes from the
            // metadata key destinationSource.
            RawPDPBlockType.IMAGE_BANNER ->
                PDPBlock.ImageBanner(
                    tags = tags.orEmpty(),
                    destination = ImageBannerDestination.fromString(getFromFeatures("destination")),
                    destinationSource = getFromMetadata("destinationSource"),
                    source = getFromMetadata("source"),
                    ratioMultiplier = getFromMetadataAsFloat("multiplier")
                )

            // The float read from the metadata key multiplier goes into a field named multiplier
            // here, whereas the image banner and link store it as ratioMultiplier.
            RawPDPBlockType.VIDEO_BANNER ->
                PDPBlock.VideoBanner(
                    tags = tags.orEmpty(),
                    source = getFromMetadata("source"),
                    thumbnailSource = getFromMetadata("thumbnailSource"),
                    multiplier = getFromMetadataAsFloat("multiplier")
                )

            RawPDPBlockType.PRODUCT_VIDEO -> PDPBlock.ProductVideo(tags = tags.orEmpty())

            RawPDPBlockType.LINK ->
                PDPBlock.Link(
                    tags = tags.orEmpty(),
                    sourceType = LinkSourceType.fromString(getFromFeatures("sourceType")),
                    displayMethod = DisplayMethod.fromString(getFromFeatures("displayMethod")),
                    title = getFromMetadata("title"),
                    source = getFromMetadata("source"),
                    ratioMultiplier = getFromMetadataAsFloat("multiplier"),
                )

            RawPDPBlockType.SHARE -> PDPBlock.Share(tags = tags.orEmpty())

            RawPDPBlockType.VARIANT_SELECTION_DROPDOWN ->
                PDPBlock.VariantSelectionDropdown(
                    tags = tags.orEmpty(),
                    optionsToDisplayImagesInDropdown = getFromMetadataAsListOfStrings("optionsToDisplayImagesInDropdown"),
                )

            RawPDPBlockType.VARIANT_SELECTION_INLINE ->
                PDPBlock.VariantSelectionInline(tags = tags.orEmpty())

            // Unlike the product-information flags, this boolean comes from metadata and passes
            // true as its fallback.
            RawPDPBlockType.INSTALLMENT_PROVIDER ->
                PDPBlock.InstallmentProvider(
                    tags = tags.orEmpty(),
                    vendor = InstallmentProviderVendor.fromString(getFromVendor("name")),
                    showInstallmentPayWhenDefaultCurrencySelected = getFromMetadataAsBoolean("showInstallmentPayWhenDefaultCurrencySelected", true)
                )

            RawPDPBlockType.PRODUCT_TAGS -> {
                // Custom tags arrive as a list of JSON objects, and each one is turned into a
                // CustomTag below.
                val customTagsJsonArray = getFromMetadataAsListOfObjects("customTags")
                PDPBlock.ProductTags(
                    tags = tags.orEmpty(),
                    productTags = getFromMetadataAsListOfStrings("productTags"),
                    customTags = customTagsJsonArray.map {
                        // Every member is optional. A missing one gives null through the safe
                        // calls, tags falls back to an empty list, and getAsColor runs only when a
                        // colour string is present.
                        CustomTag(
                            tags = it["tags"]?.asJsonArray?.map(JsonElement::getAsString).orEmpty(),
                            displayName = it["displayName"]?.asString,
                            textColor = it["textColor"]?.asString?.getAsColor(),
                            backgroundColor = it["backgroundColor"]?.asString?.getAsColor(),
                        )
                    }
                )
            }

            RawPDPBlockType.SHOPPABLE_INSTAGRAM ->
                PDPBlock.UGC(
                    tags = tags.orEmpty(),
                    title = getFromMetadata("title")
                )

            RawPDPBlockType.SUBSCRIPTION ->
                PDPBlock.Subscription(
                    tags = tags.orEmpty(),
                    vendor = SubscriptionVendor.fromString(getFromVendor("name"))
                )

            RawPDPBlockType.REVIEWS ->
                PDPBlock.Reviews(
                    tags = tags.orEmpty()
                )

            RawPDPBlockType.RECENTLY_VIEWED ->
                PDPBlock.RecentlyViewed(tags = tags.orEmpty())

            // Two vendor keys drive this block: name selects the vendor and relationshipType the
            // relationship, and each is parsed separately.
            RawPDPBlockType.PRODUCT_RECOMMENDATIONS ->
                PDPBlock.RelatedProducts(
                    tags = tags.orEmpty(),
                    title = getFromMetadata("title"),
                    vendor = RelatedProductsVendor.fromString(getFromVendor("name")),
                    relationship = NostoRelationship.fromString(getFromVendor("relationshipType"))
                )

            RawPDPBlockType.SISTER_PRODUCTS ->
                PDPBlock.SisterProducts(
                    tags = tags.orEmpty()
                )

            // namespace and key are forced non-null with orEmpty, while headline and
            // backgroundColor stay nullable. This backgroundColor stays a raw string and is not
            // passed through getAsColor.
            RawPDPBlockType.COUNTDOWN_TIMER ->
                PDPBlock.CountdownTimer(
                    tags = tags.orEmpty(),
                    namespace = getFromMetadata("namespace").orEmpty(),
                    key = getFromMetadata("key").orEmpty(),
                    headline = getFromMetadata("headlineCopy"),
                    backgroundColor = getFromMetadata("backgroundColor")
                )

            // The id comes from the raw block itself, not from its metadata. Any type without a
            // branch falls to else and becomes PDPBlock.Unknown, so an unsupported type still adds
            // one entry to the output.
            RawPDPBlockType.CUSTOM ->
                PDPBlock.CustomBlock(
                    tags = tags.orEmpty(),
                    id = id.orEmpty(),
                    url = getFromMetadata("source").orEmpty(),
                    multiplier = getFromMetadataAsFloat("multiplier"),
                    version = getFromMetadata("version").orEmpty()
                )

            else -> PDPBlock.Unknown
        }
    }
}

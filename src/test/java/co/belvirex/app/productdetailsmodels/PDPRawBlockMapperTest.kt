/*
 * Checks that PDPRawBlockMapper turns product-page block JSON, parsed by Gson into RawPDPBlock
 * objects, into the matching PDPBlock values. One test feeds one block of every type the mapper
 * knows, plus one unrecognised type, and compares the whole mapped list, so order and count are
 * checked along with each field. The other test feeds absent, null and unparseable values, a block
 * with no type and an empty array, and pins down the value each falls back to.
 */
package co.belvirex.app.productdetailsmodels

import co.belvirex.app.productdetailsmodels.models.blocks.CustomTag
import co.belvirex.app.productdetailsmodels.models.blocks.DisplayMethod
import co.belvirex.app.productdetailsmodels.models.blocks.ImageBannerDestination
import co.belvirex.app.productdetailsmodels.models.blocks.InstallmentProviderVendor
import co.belvirex.app.productdetailsmodels.models.blocks.LinkSourceType
import co.belvirex.app.productdetailsmodels.models.blocks.NostoRelationship
import co.belvirex.app.productdetailsmodels.models.blocks.PDPBlock
import co.belvirex.app.productdetailsmodels.models.blocks.RelatedProductsVendor
import co.belvirex.app.productdetailsmodels.models.blocks.SubscriptionVendor
import co.belvirex.app.productdetailsmodels.utils.helpers.PDPRawBlockMapper
import co.belvirex.commondomain.settings.RawPDPBlock
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PDPRawBlockMapperTest {

    /**
     * Parses the literal JSON with a fresh Gson into an array and hands it to the mapper as a
     * list, so each test starts from the raw JSON exactly as written.
     */
    private fun map(json: String) = PDPRawBlockMapper.map(Gson().fromJson(json, Array<RawPDPBlock>::class.java).toList())

    @Test
    fun mapsEveryTypeOneForOneInOrder() {
        // The input holds 22 blocks and the expected list holds 22 in the same order. assertEquals
        // compares lists element by element, so a dropped, added or reordered block fails the
        // test.
        val blocks = map(
            """[
            {"type":"GALLERY","tags":["a"]},
            {"type":"PRODUCT_INFORMATION","features":{"displayVendor":true}},
            {"type":"PRODUCT_DESCRIPTION","features":{"displayMethod":"accordion"},"metadata":{"title":"Details","accordion":{"displayOnOpen":true}}},
            {"type":"PAYMENT_BUTTONS","metadata":{"ctaCopy":"Buy now"}},
            {"type":"IMAGE_BANNER","features":{"destination":"collection"},"metadata":{"destinationSource":"summer","source":"b.png","multiplier":1.5}},
            {"type":"VIDEO_BANNER","metadata":{"source":"v.mp4","thumbnailSource":"t.png","multiplier":"0.5"}},
            {"type":"PRODUCT_VIDEO"},
            {"type":"LINK","features":{"sourceType":"URL","displayMethod":"modal"},"metadata":{"title":"Sizes","source":"https://x","multiplier":2}},
            {"type":"SHARE"},
            {"type":"VARIANT_SELECTION_DROPDOWN","metadata":{"optionsToDisplayImagesInDropdown":["Color"]}},
            {"type":"VARIANT_SELECTION_INLINE"},
            {"type":"INSTALLMENT_PROVIDER","vendor":{"name":"klarna"},"metadata":{"showInstallmentPayWhenDefaultCurrencySelected":false}},
            {"type":"PRODUCT_TAGS","metadata":{"productTags":["new"],"customTags":[{"tags":["new","sale"],"displayName":"New","textColor":"#FF0000","backgroundColor":"not-a-colour"}]}},
            {"type":"SHOPPABLE_INSTAGRAM","metadata":{"title":"Insta"}},
            {"type":"SUBSCRIPTION","vendor":{"name":"recharge"}},
            {"type":"REVIEWS"},
            {"type":"RECENTLY_VIEWED"},
            {"type":"PRODUCT_RECOMMENDATIONS","metadata":{"title":"More"},"vendor":{"name":"nosto","relationshipType":"bought_together"}},
            {"type":"SISTER_PRODUCTS"},
            {"type":"COUNTDOWN_TIMER","metadata":{"namespace":"launch","key":"ends","headlineCopy":"Ends in","backgroundColor":"#000000"}},
            {"type":"CUSTOM","id":"b1","metadata":{"source":"https://c","multiplier":1,"version":"2"}},
            {"type":"NOT_YET_KNOWN","tags":["x"]}
            ]"""
        )

        // Lower-case strings such as "accordion", "collection" and "bought_together" map to
        // upper-case enum constants. The multipliers 1.5, "0.5" and 2 all become Float, whether
        // given as a number or a string. "#FF0000" becomes the ARGB int 0xFFFF0000, while
        // "not-a-colour" becomes null without losing the tag. The absent displayCustomPriceRange
        // reads as false. SHOPPABLE_INSTAGRAM maps to UGC and PRODUCT_RECOMMENDATIONS to
        // RelatedProducts. Unknown carries no fields, so the unrecognised block's tags are not
        // kept.
        assertEquals(
            listOf(
                PDPBlock.Gallery(listOf("a")),
                PDPBlock.ProductInfo(displayVendor = true, displayCustomPriceRange = false),
                PDPBlock.ProductDescription(displayMethod = DisplayMethod.ACCORDION, title = "Details", displayOnOpen = true),
                PDPBlock.PaymentButtons(ctaTitle = "Buy now"),
                PDPBlock.ImageBanner(destination = ImageBannerDestination.COLLECTION, destinationSource = "summer", source = "b.png", ratioMultiplier = 1.5f),
                PDPBlock.VideoBanner(source = "v.mp4", thumbnailSource = "t.png", multiplier = 0.5f),
                PDPBlock.ProductVideo(),
                PDPBlock.Link(sourceType = LinkSourceType.URL, displayMethod = DisplayMethod.MODAL, title = "Sizes", source = "https://x", ratioMultiplier = 2f),
                PDPBlock.Share(),
                PDPBlock.VariantSelectionDropdown(optionsToDisplayImagesInDropdown = listOf("Color")),
                PDPBlock.VariantSelectionInline(),
                PDPBlock.InstallmentProvider(vendor = InstallmentProviderVendor.KLARNA, showInstallmentPayWhenDefaultCurrencySelected = false),
                PDPBlock.ProductTags(productTags = listOf("new"), customTags = listOf(CustomTag(listOf("new", "sale"), "New", 0xFFFF0000.toInt(), null))),
                PDPBlock.UGC(title = "Insta"),
                PDPBlock.Subscription(vendor = SubscriptionVendor.RECHARGE),
                PDPBlock.Reviews(),
                PDPBlock.RecentlyViewed(),
                PDPBlock.RelatedProducts(title = "More", vendor = RelatedProductsVendor.NOSTO, relationship = NostoRelationship.BOUGHT_TOGETHER),
                PDPBlock.SisterProducts(),
                PDPBlock.CountdownTimer(namespace = "launch", key = "ends", headline = "Ends in", backgroundColor = "#000000"),
                PDPBlock.CustomBlock(id = "b1", url = "https://c", multiplier = 1f, version = "2"),
                PDPBlock.Unknown
            ),
            blocks
        )
    }

    @Test
    fun missingOrNullValuesTakeTheirDefaults() {
        // "carousel" is not a display method the mapper knows. The INSTALLMENT_PROVIDER vendor
        // name is explicitly null. The custom tag is an empty object, the countdown timer has no
        // metadata at all, the multiplier "wide" is not a number, and the last block lacks a type.
        val blocks = map(
            """[
            {"type":"PRODUCT_DESCRIPTION","features":{"displayMethod":"carousel"},"metadata":{"title":null}},
            {"type":"INSTALLMENT_PROVIDER","vendor":{"name":null}},
            {"type":"PRODUCT_TAGS","metadata":{"customTags":[{}]}},
            {"type":"COUNTDOWN_TIMER"},
            {"type":"CUSTOM","metadata":{"multiplier":"wide"}},
            {"tags":["no type"]}
            ]"""
        )

        // Defaults differ by field. An unknown displayMethod and a null vendor become null.
        // displayOnOpen falls back to false, but showInstallmentPayWhenDefaultCurrencySelected
        // falls back to true. Missing lists become empty and missing strings become "", except the
        // nullable headline, colours and title. The unparseable multiplier becomes null rather
        // than failing the block, and a block with no type maps to Unknown.
        assertEquals(
            listOf(
                PDPBlock.ProductDescription(displayMethod = null, title = null, displayOnOpen = false),
                PDPBlock.InstallmentProvider(vendor = null, showInstallmentPayWhenDefaultCurrencySelected = true),
                PDPBlock.ProductTags(productTags = listOf(), customTags = listOf(CustomTag(listOf(), null, null, null))),
                PDPBlock.CountdownTimer(namespace = "", key = "", headline = null, backgroundColor = null),
                PDPBlock.CustomBlock(id = "", url = "", multiplier = null, version = ""),
                PDPBlock.Unknown
            ),
            blocks
        )
        // An empty array maps to an empty list rather than failing.
        assertEquals(listOf<PDPBlock>(), map("[]"))
    }
}

package co.belvirex.app.utils.extensions.shopify

import co.belvirex.app.models.app.ProductWithVariant
import co.belvirex.datamodel.helpers.RawIdHelperInterface
import co.belvirex.datamodel.models.commerce.BelvirexCollection
import com.shopify.buy3.Storefront
import java.math.BigDecimal

/**
 * The title shoppers see: merchants may add a note after "|" (as in "Dresses | Women") that is left
 * out. Null when nothing is left.
 */
fun Storefront.Collection.getFilteredTitle(): String? = title?.substringBefore('|')?.trim()?.takeIf { it.isNotEmpty() }

fun Storefront.Collection.toBelvirexCollection(): BelvirexCollection = BelvirexCollection(id, handle, getFilteredTitle().orEmpty())

fun List<Storefront.Product>.asProductWithVariantList(): List<ProductWithVariant> = map { ProductWithVariant(it) }

fun Storefront.Product.getFirstVariant(): Storefront.ProductVariant? = variants.edges.firstOrNull()?.node

fun Storefront.Product.variantsRawIds(rawIdHelper: RawIdHelperInterface): List<String> = variants.edges.map { rawIdHelper.rawId(it.node) }

fun Storefront.ProductVariant.getImageUrl(): String? = image?.url

/** The price of the product's first variant. */
fun Storefront.Product.getPrice(): BigDecimal = getFirstVariant()?.priceV2?.amount?.toBigDecimal() ?: BigDecimal.ZERO

package co.belvirex.datamodel.helpers

import com.shopify.buy3.Storefront

interface RawIdHelperInterface {
    fun rawId(variant: Storefront.ProductVariant): String

    fun rawId(product: Storefront.Product): String

    fun toCollectionId(rawId: String): String?
}

/**
 * Storefront ids are global ids such as gid://shopify/Product/101; the raw id is their last part.
 */
object RawIdHelper : RawIdHelperInterface {
    override fun rawId(variant: Storefront.ProductVariant): String = rawId(variant.id)

    override fun rawId(product: Storefront.Product): String = rawId(product.id)

    fun toProductId(rawId: String): String = "gid://shopify/Product/$rawId"

    /** Null for a blank raw id. */
    override fun toCollectionId(rawId: String): String? = rawId.takeIf { it.isNotBlank() }?.let { "gid://shopify/Collection/${it.trim()}" }

    fun rawId(globalId: String): String = globalId.substringAfterLast('/')
}

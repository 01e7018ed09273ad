// Stand-in for the Shopify Storefront API models of the Mobile Buy SDK (not served): the members the app
// calls, read with Gson from the stand-in server's Storefront answers.
package com.shopify.buy3

import java.io.Serializable

class Storefront {
    class Collection(val id: String, val handle: String?, val title: String?, val image: Image?) : Serializable

    class Product(
        val id: String,
        val title: String,
        val images: List<Image> = emptyList(),
        val variants: ProductVariantConnection,
        val metafields: List<Metafield> = emptyList()
    ) : Serializable

    class ProductVariantConnection(val edges: List<ProductVariantEdge>) : Serializable

    class ProductVariantEdge(val node: ProductVariant) : Serializable

    class ProductVariant(
        val id: String,
        val priceV2: MoneyV2,
        val image: Image?,
        val selectedOptions: List<SelectedOption> = emptyList()
    ) : Serializable

    class SelectedOption(val name: String, val value: String) : Serializable

    class MoneyV2(val amount: String, val currencyCode: String) : Serializable

    class Metafield(val namespace: String, val key: String, val value: String?) : Serializable

    class Image(val url: String) : Serializable
}

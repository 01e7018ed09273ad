// Stand-in Storefront and wishlists (part of the stand-in server): the shop of shop.json, with products
// sorted, filtered and paged, filter categories counted, and the customers' wishlists kept in memory.
package co.belvirex.standin

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.math.BigDecimal
import java.math.RoundingMode

object Shop {
    lateinit var data: JsonObject
        private set

    fun load(shop: JsonObject) {
        data = shop
    }

    private val products get() = data.getAsJsonArray("products").map { it.asJsonObject }
    private val collections get() = data.getAsJsonArray("collections").map { it.asJsonObject }
    fun product(id: String) = products.firstOrNull { it["id"].asString == id }

    /** The variant with this raw id, with its product. */
    fun variant(id: String): Pair<JsonObject, JsonObject>? = products.firstNotNullOfOrNull { product ->
        product.variants().firstOrNull { it["id"].asString == id }?.let { it to product }
    }
    private fun JsonObject.string(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString
    private fun JsonObject.variants() = getAsJsonArray("variants").map { it.asJsonObject }
    private fun JsonObject.minPrice() = variants().minOf { it["price"].asBigDecimal }

    fun gid(type: String, id: String) = "gid://shopify/$type/$id"
    fun rawId(id: String) = id.substringAfterLast('/')

    /** The values a product has for each filter category. */
    private fun JsonObject.facets(): Map<String, Set<String>> = mapOf(
        "Product type" to setOf(this["productType"].asString),
        "Vendor" to setOf(this["vendor"].asString),
        "Color" to variants().mapNotNull { it.getAsJsonObject("options").string("Color") }.toSet(),
        "Size" to variants().mapNotNull { it.getAsJsonObject("options").string("Size") }.toSet(),
    )

    /** The shop's currency when [currency] is null. */
    fun currency(currency: String?): String = currency ?: data["currencyCode"].asString

    /** A price of the shop's currency in [currency]; an unknown currency is refused. */
    fun price(amount: BigDecimal, currency: String): BigDecimal =
        (amount * (data.getAsJsonObject("currencies")[currency]?.asBigDecimal ?: throw Refusal(400, "unknown currency $currency")))
            .setScale(2, RoundingMode.HALF_UP)

    fun storefrontVariant(variant: JsonObject, product: JsonObject, currency: String? = null) = JsonObject().apply {
        addProperty("id", gid("ProductVariant", variant["id"].asString))
        add("priceV2", JsonObject().apply {
            addProperty("amount", price(variant["price"].asBigDecimal, currency(currency)).toPlainString())
            addProperty("currencyCode", currency(currency))
        })
        add("image", product.getAsJsonArray("images").firstOrNull()?.let { image(it.asString) })
        add("selectedOptions", JsonArray().apply {
            variant.getAsJsonObject("options").entrySet().forEach { (name, value) ->
                add(JsonObject().apply { addProperty("name", name); add("value", value) })
            }
        })
    }

    fun storefrontProduct(product: JsonObject, currency: String? = null) = JsonObject().apply {
        addProperty("id", gid("Product", product["id"].asString))
        add("title", product["title"])
        add("images", JsonArray().apply { product.getAsJsonArray("images").forEach { add(image(it.asString)) } })
        add("metafields", product["metafields"] ?: JsonArray())
        add("variants", JsonObject().apply {
            add("edges", JsonArray().apply {
                product.variants().forEach { add(JsonObject().apply { add("node", storefrontVariant(it, product, currency)) }) }
            })
        })
    }

    private fun image(url: String) = JsonObject().apply { addProperty("url", url) }

    private fun storefrontCollection(collection: JsonObject) = JsonObject().apply {
        addProperty("id", gid("Collection", collection["id"].asString))
        add("handle", collection["handle"])
        add("title", collection["title"])
        add("image", collection.string("image")?.let { image(it) })
    }

    private fun collection(call: Call): JsonObject? {
        val id = call.param("id")?.let { rawId(it) }
        return collections.firstOrNull { it["id"].asString == id || it.string("handle") == call.param("handle") }
    }

    private fun collectionProducts(rawId: String): List<JsonObject> =
        collections.firstOrNull { it["id"].asString == rawId }?.getAsJsonArray("products")
            ?.mapNotNull { product(it.asString) } ?: throw Refusal(404, "no collection $rawId")

    /** Products whose title, vendor, type or tags hold every word of the query. */
    private fun search(query: String): List<JsonObject> {
        val words = query.lowercase().split(' ').filter { it.isNotBlank() }
        return products.filter { product ->
            val text = (listOf("title", "vendor", "productType").map { product[it].asString } +
                product.getAsJsonArray("tags").map { it.asString }).joinToString(" ").lowercase()
            words.all { it in text }
        }
    }

    private val sortOptions = mapOf(
        "collection" to listOf("manual" to "Featured", "title-ascending" to "Name: A-Z", "price-ascending" to "Price: Low to High",
            "price-descending" to "Price: High to Low", "created-descending" to "Newest"),
        "search" to listOf("relevance" to "Relevance", "price-ascending" to "Price: Low to High", "price-descending" to "Price: High to Low"),
    )

    private fun sorted(products: List<JsonObject>, sort: String?): List<JsonObject> = when (sort) {
        "title-ascending" -> products.sortedBy { it["title"].asString }
        "price-ascending" -> products.sortedBy { it.minPrice() }
        "price-descending" -> products.sortedByDescending { it.minPrice() }
        "created-descending" -> products.sortedByDescending { it["createdAt"].asString }
        else -> products
    }

    /** Filters are "Category:Value": a product matches any value within a category, and every category. */
    private fun filtered(products: List<JsonObject>, filters: List<String>): List<JsonObject> {
        val chosen = filters.map { it.split(':', limit = 2) }.groupBy({ it[0] }, { it.getOrElse(1) { "" } })
        return products.filter { product ->
            val facets = product.facets()
            chosen.all { (category, values) -> facets[category].orEmpty().any { it in values } }
        }
    }

    /** One page of [products] after [Call] "after" (an offset), of "first" products at most. */
    private fun page(products: List<JsonObject>, call: Call): JsonObject {
        val sortedProducts = sorted(filtered(products, call.query["filter"].orEmpty()), call.param("sort"))
        val start = call.param("after")?.toInt() ?: 0
        val end = minOf(sortedProducts.size, start + (call.param("first")?.toInt() ?: 20))
        return JsonObject().apply {
            add("products", JsonArray().apply { sortedProducts.subList(minOf(start, end), end).forEach { add(storefrontProduct(it)) } })
            addProperty("hasNextPage", end < sortedProducts.size)
            // The cursor is the plain offset of the page's end, which "after" reads back with
            // toInt; Storefront API cursors are opaque strings that a client passes back
            // unchanged.
            addProperty("endCursor", end.toString())
        }
    }

    /** Each category with its values and how many of [products] have each. */
    private fun filterCategories(products: List<JsonObject>) = JsonArray().apply {
        val facets = products.map { it.facets() }
        listOf("Product type", "Vendor", "Color", "Size").forEach { category ->
            val counts = facets.flatMap { it[category].orEmpty() }.groupingBy { it }.eachCount().toSortedMap()
            if (counts.isNotEmpty()) add(JsonObject().apply {
                addProperty("title", category)
                add("filters", JsonArray().apply {
                    counts.forEach { (value, count) -> add(JsonObject().apply { addProperty("title", value); addProperty("amount", count) }) }
                })
            })
        }
    }

    fun customer(call: Call): JsonObject = data.getAsJsonArray("customers").map { it.asJsonObject }
        .firstOrNull { it["token"].asString == call.token } ?: throw Refusal(401, "not signed in")

    private fun wishlist(call: Call): JsonObject = customer(call).getAsJsonArray("wishlists").map { it.asJsonObject }
        .firstOrNull { it["listId"].asString == call[1] } ?: throw Refusal(404, "no wishlist ${call[1]}")

    /** Removes the list's items that [matches] picks; none is a refusal. */
    private fun removeItems(call: Call, matches: (JsonObject) -> Boolean): JsonObject = wishlist(call).apply {
        val items = getAsJsonArray("items")
        val kept = items.filterNot { matches(it.asJsonObject) }
        if (kept.size == items.size()) throw Refusal(404, "nothing to remove")
        add("items", JsonArray().apply { kept.forEach { add(it) } })
    }

    val routes: List<Triple<String, String, (Call) -> JsonElement?>> = listOf(
        Triple("GET", "/storefront/menu") { _ -> data["menu"] },
        Triple("GET", "/storefront/collections") { call ->
            val ids = call.param("ids").orEmpty().split(',')
            JsonArray().apply { collections.filter { it["id"].asString in ids }.forEach { add(storefrontCollection(it)) } }
        },
        Triple("GET", "/storefront/products") { call ->
            JsonArray().apply {
                call.param("ids").orEmpty().split(',').mapNotNull { product(it) }.forEach { add(storefrontProduct(it, call.param("currency"))) }
            }
        },
        Triple("GET", "/storefront/collection") { call -> collection(call)?.let { storefrontCollection(it) } },
        Triple("GET", "/storefront/collections/([^/]+)/products") { call -> page(collectionProducts(call[1]), call) },
        Triple("GET", "/storefront/search") { call -> page(search(call.param("query").orEmpty()), call) },
        Triple("GET", "/storefront/sortOptions") { call ->
            JsonArray().apply {
                sortOptions[call.param("for")].orEmpty().forEach { (key, title) ->
                    add(JsonObject().apply { addProperty("key", key); addProperty("title", title) })
                }
            }
        },
        Triple("GET", "/storefront/filters") { call ->
            filterCategories(call.param("collection")?.let { collectionProducts(it) } ?: search(call.param("query").orEmpty()))
        },
        Triple("GET", "/wishlists") { call -> customer(call)["wishlists"] },
        Triple("POST", "/wishlists/([^/]+)/items") { call ->
            wishlist(call).apply { getAsJsonArray("items").add(call.body ?: throw Refusal(400, "no item")) }
        },
        Triple("DELETE", "/wishlists/([^/]+)/items/([^/]+)") { call -> removeItems(call) { it["variantId"].asString == call[2] } },
        Triple("DELETE", "/wishlists/([^/]+)/products/([^/]+)") { call -> removeItems(call) { it["productId"].asString == call[2] } },
        Triple("GET", "/loyalty") { call -> customer(call)["loyalty"] },
        Triple("POST", "/loyalty/redemption") { call ->
            customer(call).getAsJsonObject("loyalty").apply { add("hasRewardToApply", get("canRedeemRewards")) }
        },
    )
}

package co.belvirex.app.models

/**
 * A deep link the app understood: the next-screen key it sets and that key's value.
 */
data class ResolvedDeepLink(val key: String, val value: String) {
    companion object {
        private val keys = mapOf("product" to "product_id", "variant" to "variant_id", "collection" to "collection_id")

        /**
         * "product/{id}", "variant/{id}", "collection/{id}" or "cart"; null for any other path.
         */
        fun fromPath(path: String): ResolvedDeepLink? {
            val parts = path.trim('/').split('/')
            return when {
                parts == listOf("cart") -> ResolvedDeepLink("showCart", "true")
                parts.size == 2 && parts[1].isNotBlank() -> keys[parts[0]]?.let { ResolvedDeepLink(it, parts[1]) }
                else -> null
            }
        }
    }
}

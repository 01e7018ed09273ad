package co.belvirex.app.utils.helpers

import android.os.Bundle

/**
 * The ids and flags a push notification carries in its extras (as text).
 */
class NotificationPayloadHelper(extras: Bundle) {
    val productId: String? = extras.getString("product_id")
    val variantId: String? = extras.getString("variant_id")
    val collectionRawId: String? = extras.getString("collection_id")
    val showCart: Boolean? = extras.getString("showCart")?.toBoolean()
}

/*
 * Starts the product details screen by its class name within this package, passing the product id,
 * variant id and view source as extras under the keys declared here.
 */
package co.belvirex.app.utils.navigation

import android.content.Context
import android.content.Intent
import com.belvirex.tracker.events.ProductViewSource

/**
 * The product details screen belongs to another part of the app and is reached by class name.
 */
object ProductDetailsNavigator {
    private const val PRODUCT_DETAILS_ACTIVITY = "co.belvirex.app.productdetails.ProductDetailsActivity"
    const val PRODUCT_ID = "productId"
    const val VARIANT_ID = "variantId"
    const val VIEW_SOURCE = "viewSource"

    fun openProductDetails(
        context: Context,
        productId: String? = null,
        variantId: String? = null,
        viewSource: ProductViewSource
    ) {
        // Null ids are still put as extras, so the screen reads a missing id as null.
        context.startActivity(
            Intent().setClassName(context.packageName, PRODUCT_DETAILS_ACTIVITY)
                .putExtra(PRODUCT_ID, productId)
                .putExtra(VARIANT_ID, variantId)
                .putExtra(VIEW_SOURCE, viewSource)
        )
    }
}

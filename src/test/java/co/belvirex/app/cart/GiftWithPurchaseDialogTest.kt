/*
 * Shows GiftWithPurchaseDialog in a Robolectric FragmentActivity and checks its sizing and header,
 * the gift list loaded from the server, and choosing a gift and an option. It also covers adding
 * the gift to the cart, restoring the chosen option on reopen, closing, and the behaviour with no
 * server. open() shows the dialog under the tag "gift" and waits for its view; find() looks up
 * views inside it.
 */
package co.belvirex.app.cart

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import co.belvirex.app.cart.modules.giftwithpurchase.GiftWithPurchaseDialog
import androidx.lifecycle.ViewModelProvider
import co.belvirex.app.await
import co.belvirex.app.cart.modules.giftwithpurchase.GiftWithPurchaseViewModel
import co.belvirex.app.emptyCart
import co.belvirex.app.idleUntil
import co.belvirex.app.startServerAndConfiguration
import co.belvirex.app.utils.repositories.cart.CartRepository
import co.belvirex.standin.StandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class GiftWithPurchaseDialogTest {

    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    @After
    fun tearDown() = StandInServer.stop()

    private fun open(): GiftWithPurchaseDialog = GiftWithPurchaseDialog().also {
        it.show(activity.supportFragmentManager, "gift")
        // show() commits the fragment asynchronously, so the view is awaited before use.
        idleUntil { it.view != null }
    }

    private fun GiftWithPurchaseDialog.find(id: Int) = requireView().findViewById<View>(id)

    @Test
    fun choosesAGiftAndAddsItToTheCart() {
        startServerAndConfiguration()
        emptyCart()
        val dialog = open()
        // The window is 92% of the screen width with integer division, e.g. 1080 px gives 993.
        assertEquals(activity.resources.displayMetrics.widthPixels * 92 / 100, dialog.dialog!!.window!!.attributes.width)
        // The header background is a plain ColorDrawable of exactly this ARGB value.
        assertEquals(0xFF6A1B9A.toInt(), (dialog.find(R.id.giftWithPurchaseHeader).background as ColorDrawable).color)
        val gifts = dialog.find(R.id.giftWithPurchaseProducts) as RecyclerView
        // The progress indicator is checked only after both gifts have loaded.
        idleUntil { gifts.adapter!!.itemCount == 2 }
        assertEquals(View.GONE, dialog.find(R.id.progressIndicator).visibility)
        assertEquals("Spend $75.00 and choose a free gift", (dialog.find(R.id.giftWithPurchaseTitle) as TextView).text.toString())
        val addToCart = dialog.find(R.id.giftProductAddToCart) as TextView
        // Adding is disabled until a gift is chosen.
        assertEquals(false, addToCart.isEnabled)

        // Without measure and layout the RecyclerView creates no view holders, and
        // findViewHolderForAdapterPosition returns null.
        gifts.measure(0, 0); gifts.layout(0, 0, 1000, 1000)
        gifts.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("Add Gift Scarf to bag", addToCart.text.toString())
        // The second gift has no option list to show.
        assertEquals(View.GONE, dialog.find(R.id.giftProductOptions).visibility)
        gifts.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val options = dialog.find(R.id.giftProductOptions) as RecyclerView
        assertEquals(View.VISIBLE, options.visibility)
        options.measure(0, 0); options.layout(0, 0, 1000, 1000)
        (options.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.ViewGroup>(R.id.optionValues)).getChildAt(1).performClick()

        addToCart.performClick()
        idleUntil { dialog.isRemoving || activity.supportFragmentManager.findFragmentByTag("gift") == null }
        // Adding closes the dialog and leaves exactly one cart line with the chosen variant.
        assertEquals("gid://shopify/ProductVariant/9502", CartRepository.productsLiveData.value!!.single().variant.id)

        val reopened = open()
        // ViewModelProvider on the reopened dialog returns that dialog's own view model.
        val chosen = ViewModelProvider(reopened)[GiftWithPurchaseViewModel::class.java].productOptionsLiveData
        // The option chosen earlier comes back selected on reopen.
        assertEquals("Natural", chosen.await { it.isNotEmpty() }.single().selectedValue)
        reopened.find(R.id.giftWithPurchaseClose).performClick()
        idleUntil { activity.supportFragmentManager.findFragmentByTag("gift") == null }

        StandInServer.stop()
        GiftWithPurchaseDialog().show(activity.supportFragmentManager, "gift")
        // With the server down, the dialog removes itself and an AlertDialog is shown instead.
        idleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true && activity.supportFragmentManager.findFragmentByTag("gift") == null }
    }
}

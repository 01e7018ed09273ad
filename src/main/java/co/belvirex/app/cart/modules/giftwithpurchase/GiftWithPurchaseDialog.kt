/*
 * Shows a gift-with-purchase picker as a dialog 92 percent of the screen wide, on a transparent
 * window background. onViewCreated sets up the views and registers observers before calling
 * initFromCart on the view model. From then on the view model drives the dialog: the gift list,
 * the selection flag that enables the add button, the option rows, the threshold title and the
 * button text. Taps on a gift or on the add button go back to the view model, and its
 * added-to-cart and error events close the dialog.
 */
package co.belvirex.app.cart.modules.giftwithpurchase

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import co.belvirex.app.R
import co.belvirex.app.cart.databinding.FragmentGiftWithPurchaseBinding
import co.belvirex.app.cart.utils.adapters.GiftProductAdapter
import co.belvirex.app.cart.utils.pokos.GiftProductItem
import co.belvirex.app.utils.adapters.BaseQuickOpenProductOptionAdapter
import co.belvirex.app.utils.extensions.asCurrency
import co.belvirex.app.utils.helpers.DialogHelper
import co.belvirex.app.utils.pokos.viewobjects.QuickOpenProductOptionViewItem
import co.belvirex.commonandroid.setWidthPercent
import co.belvirex.commonandroid.setupObserver
import co.belvirex.commonandroid.setupSingleEventObserver
import co.belvirex.commonandroid.extensions.strings.getAsColor
import co.belvirex.commonandroid.extensions.view.gone
import co.belvirex.commonandroid.extensions.view.setSafeOnClickListener
import co.belvirex.commonandroid.extensions.view.setVisible
import co.belvirex.commonandroid.extensions.view.visible
import co.belvirex.commondomain.global.BelvirexConfiguration
import com.bumptech.glide.Glide
import java.math.BigDecimal

class GiftWithPurchaseDialog : DialogFragment() {

    private lateinit var binding: FragmentGiftWithPurchaseBinding

    /**
     * ViewModelProvider(this) scopes the view model to this dialog fragment rather than to the
     * host activity.
     */
    private val viewModel: GiftWithPurchaseViewModel by lazy {
        ViewModelProvider(this)[GiftWithPurchaseViewModel::class.java]
    }

    private val productAdapter: GiftProductAdapter by lazy {
        GiftProductAdapter(
            Glide.with(this),
            ::onGiftProductItemClick
        )
    }

    /**
     * The option adapter gets the view model itself rather than a callback defined in this dialog.
     */
    private val productOptionAdapter by lazy {
        BaseQuickOpenProductOptionAdapter(viewModel)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentGiftWithPurchaseBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupView()
        registerObservers()
        viewModel.initFromCart()
    }

    override fun onDestroyView() {
        // Both adapters are lazy fields on the fragment, so detaching them lets the destroyed view
        // hierarchy be released while the adapters stay.
        binding.giftWithPurchaseProducts.adapter = null
        binding.giftProductOptions.adapter = null
        super.onDestroyView()
    }

    fun setupView() {
        dialog?.setWidthPercent(PERCENTAGE_OF_SCREEN_WIDTH)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // If there is no accent, or getAsColor yields null, the header keeps the background from
        // its layout.
        val headerColor = BelvirexConfiguration.merchantThemeAccent?.getAsColor()
        headerColor?.let {
            binding.giftWithPurchaseHeader.setBackgroundColor(it)
        }

        binding.giftWithPurchaseProducts.adapter = productAdapter
        binding.giftProductOptions.adapter = productOptionAdapter

        binding.giftWithPurchaseClose.setSafeOnClickListener {
            dismiss()
        }

        binding.giftProductAddToCart.setSafeOnClickListener {
            viewModel.addToCart()
        }
        // The button stays disabled until giftSelectedLiveData reports true. The progress
        // indicator is shown until the first gift list arrives.
        binding.giftProductAddToCart.isEnabled = false

        binding.progressIndicator.visible()
    }

    private fun onGiftProductItemClick(giftProduct: GiftProductItem) {
        viewModel.selectGiftProduct(giftProduct)
    }

    private fun registerObservers() {
        viewModel.run {
            setupObserver(addToBagButtonTextLiveData to ::addToBagButtonTextObserver)
            setupObserver(giftProductsLiveData to ::giftProductsObserver)
            setupObserver(giftSelectedLiveData to ::giftSelectedObserver)
            setupObserver(minThresholdAmountLiveData to ::minThresholdAmountObserver)
            setupObserver(productOptionsLiveData to ::productOptionsObserver)
            setupSingleEventObserver(addedToCartLiveEvent to { addedToCartObserver() })
            setupSingleEventObserver(errorLiveEvent to { errorObserver() })
        }
    }

    private fun minThresholdAmountObserver(minThresholdAmount: BigDecimal?) {
        // A null threshold leaves the title unchanged.
        if (minThresholdAmount != null) {
            binding.giftWithPurchaseTitle.text = getString(R.string.cart_gift_with_purchase_dialog_title, minThresholdAmount.asCurrency())
        }
    }

    private fun giftProductsObserver(giftProducts: List<GiftProductItem>?) {
        binding.progressIndicator.gone()

        // Once the diffed list is applied, the list scrolls to the first gift flagged as selected.
        productAdapter.submitList(giftProducts) {
            giftProducts
                ?.indexOfFirst { it.selected }
                ?.let { binding.giftWithPurchaseProducts.scrollToPosition(it) }
        }
    }

    private fun giftSelectedObserver(giftSelected: Boolean) {
        binding.giftProductAddToCart.isEnabled = giftSelected
    }

    private fun productOptionsObserver(productOptions: List<QuickOpenProductOptionViewItem>) {
        // An option with a single value offers no choice. For example, sizes S and M plus one
        // color show the options list. If every option has one value, the list is hidden and the
        // adapter keeps its earlier options.
        val hasAtLeastOneOptionWithMoreThanOneValue = productOptions.any { it.values.size > 1 }

        binding.giftProductOptions.setVisible(hasAtLeastOneOptionWithMoreThanOneValue)
        if (hasAtLeastOneOptionWithMoreThanOneValue) {
            productOptionAdapter.setProductOptions(productOptions)
        }
    }

    private fun addToBagButtonTextObserver(addToBagButtonText: String?) {
        binding.giftProductAddToCart.text = addToBagButtonText
    }

    private fun addedToCartObserver() {
        dismiss()
    }

    private fun errorObserver() {
        // The generic error message is shown with the fragment's context before the dialog closes.
        DialogHelper.showErrorDialog(requireContext(), R.string.common_error_message_default)
        dismiss()
    }

    companion object {
        /**
         * A whole percentage passed to setWidthPercent.
         */
        const val PERCENTAGE_OF_SCREEN_WIDTH = 92
    }
}

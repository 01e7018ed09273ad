/*
 * Loads the gift offer and shows its gifts, preselecting one already in the cart. It then tracks
 * the shopper's option choices for the chosen gift and adds the matching variant. The chosen gift
 * lives only in the selected flags of giftProductsLiveData, while chosenOptions maps each option
 * name to its chosen value. selectGiftProduct resets and refills that map, and postOptions
 * rebuilds the option rows from both. Failures of loading or adding raise errorLiveEvent.
 */
package co.belvirex.app.cart.modules.giftwithpurchase

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.belvirex.app.R
import co.belvirex.app.cart.utils.pokos.GiftProductItem
import co.belvirex.app.models.CartAnalyticsParams
import co.belvirex.app.models.cart.CartItem
import co.belvirex.app.utils.adapters.OnProductOptionSelectedListener
import co.belvirex.app.utils.helpers.SingleLiveEvent
import co.belvirex.app.utils.pokos.viewobjects.QuickOpenProductOptionViewItem
import co.belvirex.app.utils.repositories.cart.CartRepository
import co.belvirex.app.utils.repositories.giftengine.GiftEngineRepository
import co.belvirex.app.utils.repositories.resourcerepository.ResourceRepository
import co.belvirex.app.utils.repositories.resourcerepository.ResourceRepositoryInterface
import com.belvirex.tracker.events.CartAddSource
import com.belvirex.tracker.events.CartAddType
import com.shopify.buy3.Storefront
import java.math.BigDecimal
import kotlinx.coroutines.launch

/**
 * The gift-with-purchase offer: its gifts (the one already in the cart chosen), the spend it needs,
 * the chosen gift's options, and adding the chosen gift's variant to the cart.
 */
class GiftWithPurchaseViewModel(
    private val giftEngineRepository: GiftEngineRepository = GiftEngineRepository(),
    private val cartRepository: CartRepository = CartRepository,
    private val resourceRepository: ResourceRepositoryInterface = ResourceRepository
) : ViewModel(), OnProductOptionSelectedListener {
    val addToBagButtonTextLiveData = MutableLiveData<String?>()
    val giftProductsLiveData = MutableLiveData<List<GiftProductItem>?>()
    val giftSelectedLiveData = MutableLiveData(false)
    val minThresholdAmountLiveData = MutableLiveData<BigDecimal?>()
    val productOptionsLiveData = MutableLiveData<List<QuickOpenProductOptionViewItem>>()
    val addedToCartLiveEvent = SingleLiveEvent<Unit>()
    val errorLiveEvent = SingleLiveEvent<Unit>()

    /**
     * Option name to chosen value for the selected gift; cleared whenever a gift is chosen.
     */
    private val chosenOptions = mutableMapOf<String, String>()
    /**
     * Read from the posted gift list, so it is null until a gift is marked selected.
     */
    private val selectedProduct: Storefront.Product?
        get() = giftProductsLiveData.value?.firstOrNull { it.selected }?.product

    fun initFromCart() {
        viewModelScope.launch {
            try {
                val offer = giftEngineRepository.getGiftOffer()
                val inCart = cartRepository.productsLiveData.value.orEmpty().map { it.product.id }
                minThresholdAmountLiveData.value = offer.minimumSpend
                offer.products.map { GiftProductItem(it, false) }.let { gifts ->
                    giftProductsLiveData.value = gifts
                    // A gift already in the cart is chosen and takes that cart line's options.
                    // With none in the cart, nothing is selected and giftSelectedLiveData stays
                    // false.
                    gifts.firstOrNull { it.product.id in inCart }?.let { selectGiftProduct(it) }
                }
            } catch (exception: Exception) {
                errorLiveEvent.call()
            }
        }
    }

    fun selectGiftProduct(giftProduct: GiftProductItem) {
        // Rebuilds the list so that only the gift with the same product id is selected. This must
        // run before postOptions, which reads the selection from this list.
        giftProductsLiveData.value = giftProductsLiveData.value?.map { it.copy(selected = it.product.id == giftProduct.product.id) }
        chosenOptions.clear()
        // the options of the gift's variant in the cart, else of its first variant
        val inCart = cartRepository.productsLiveData.value.orEmpty().map { it.variant.id }
        val variants = giftProduct.product.variants.edges.map { it.node }
        (variants.firstOrNull { it.id in inCart } ?: variants.firstOrNull())?.selectedOptions?.forEach { chosenOptions[it.name] = it.value }
        giftSelectedLiveData.value = true
        addToBagButtonTextLiveData.value = resourceRepository.getString(R.string.cart_gift_add_to_bag, giftProduct.product.title)
        postOptions()
    }

    override fun onProductOptionSelected(optionName: String, value: String) {
        chosenOptions[optionName] = value
        postOptions()
    }

    private fun postOptions() {
        // Gathers every value each option takes across the variants. For example, variants (Size
        // S, Color Red) and (Size M, Color Red) give Size [S, M] and Color [Red] after distinct.
        val options = selectedProduct?.variants?.edges.orEmpty().flatMap { it.node.selectedOptions }.groupBy({ it.name }, { it.value })
        productOptionsLiveData.value = options.map { (name, values) -> QuickOpenProductOptionViewItem(name, values.distinct(), chosenOptions[name]) }
    }

    /** Adds the chosen gift's variant of the chosen options (else its first) as one unit. */
    fun addToCart() {
        val product = selectedProduct ?: return
        val variants = product.variants.edges.map { it.node }
        // A variant matches when each of its options equals the chosen value. With Size M and
        // Color Red chosen, the second variant above is taken; with no match, the first variant is
        // used.
        val variant = variants.firstOrNull { variant -> variant.selectedOptions.all { chosenOptions[it.name] == it.value } } ?: variants.first()
        viewModelScope.launch {
            try {
                cartRepository.addProduct(CartItem(product, variant, 1), CartAnalyticsParams(CartAddSource.cart_direct_add, CartAddType.cart_add))
                addedToCartLiveEvent.call()
            } catch (exception: Exception) {
                errorLiveEvent.call()
            }
        }
    }
}

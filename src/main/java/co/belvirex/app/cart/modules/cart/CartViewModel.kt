/*
 * Backs the cart screen: it turns the cart repository's item list into display rows, adds an
 * order-protection toggle and a route-protection row, and runs checkout, discount, gift card,
 * quantity and wishlist actions through injected repositories. Results and one-off UI signals
 * leave through LiveData and SingleLiveEvent fields. Checkout flows from checkout() to either a
 * shipping choice or performCheckout, then checkCheckoutOptions, then checkIfSignInIsRequired,
 * which posts either a login or a start-checkout event. Three pieces of state span calls: job
 * holds the latest cancellable checkout-related coroutine, toggleItem carries the toggle state
 * across list rebuilds, and previousProductsList detects newly added products.
 */
package co.belvirex.app.cart.modules.cart

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import co.belvirex.app.R
import co.belvirex.app.cart.data.remote.repository.OrderProtectionRepository
import co.belvirex.app.cart.data.remote.repository.OrderProtectionRepositoryInterface
import co.belvirex.app.cart.domain.models.RouteProtectionQuoteParams
import co.belvirex.app.cart.domain.usecases.OrderProtectionUseCases
import co.belvirex.app.cart.domain.usecases.OrderProtectionUseCasesInterface
import co.belvirex.app.cart.utils.adapters.CartViewItem
import co.belvirex.app.cart.utils.usecases.ShowDiscountAndGifCardsUseCase
import co.belvirex.app.loyalty.utils.repositories.LoyaltyRepository
import co.belvirex.app.models.CartAnalyticsParams
import co.belvirex.app.models.app.ObjectResult
import co.belvirex.app.models.cart.CartItem
import co.belvirex.app.models.cart.RouteProtectionQuoteResultAndIcon
import co.belvirex.app.models.checkout.Checkout
import co.belvirex.app.models.checkout.CheckoutType
import co.belvirex.app.utils.analytics.AnalyticsHelper
import co.belvirex.app.utils.analytics.AnalyticsInterface
import co.belvirex.app.utils.enums.PaymentType
import co.belvirex.app.utils.extensions.shopify.getImageUrl
import co.belvirex.app.utils.extensions.shopify.getPrice
import co.belvirex.app.utils.helpers.SingleLiveEvent
import co.belvirex.app.utils.pokos.UserException
import co.belvirex.app.utils.repositories.cart.CartRepository
import co.belvirex.app.utils.repositories.cart.CartRepositoryInterface
import co.belvirex.app.utils.repositories.checkout.CheckoutRepository
import co.belvirex.app.utils.repositories.checkout.CheckoutRepositoryInterface
import co.belvirex.app.utils.repositories.checkoutrouting.CheckoutRoutingRepository
import co.belvirex.app.utils.repositories.freegift.FreeGiftRepository
import co.belvirex.app.utils.repositories.freegift.FreeGiftRepositoryInterface
import co.belvirex.app.utils.repositories.giftengine.GiftEngineRepository
import co.belvirex.app.utils.repositories.loyalty.LoyaltyRepositoryInterface
import co.belvirex.app.utils.repositories.multicurrency.MultiCurrencyRepository
import co.belvirex.app.utils.repositories.resourcerepository.ResourceRepository
import co.belvirex.app.utils.repositories.resourcerepository.ResourceRepositoryInterface
import co.belvirex.app.utils.repositories.shopifystore.ShopifyStoreRepository
import co.belvirex.app.utils.repositories.shopifystore.ShopifyStoreRepositoryInterface
import co.belvirex.app.utils.repositories.storelocator.StoreLocatorRepository
import co.belvirex.app.utils.repositories.storelocator.StoreLocatorRepositoryInterface
import co.belvirex.app.utils.repositories.user.UserRepository
import co.belvirex.app.utils.repositories.user.UserRepositoryInterface
import co.belvirex.app.utils.repositories.wishlist.WishlistRepository
import co.belvirex.app.utils.repositories.wishlist.WishlistRepositoryInterface
import co.belvirex.app.utils.sealeds.exceptions.CheckoutCreationException
import co.belvirex.commondomain.global.BelvirexConfiguration
import co.belvirex.commondomain.global.BelvirexConfigurationInterface
import co.belvirex.commonui.enums.ShippingSelection
import co.belvirex.datamodel.helpers.RawIdHelper
import co.belvirex.datamodel.helpers.RawIdHelperInterface
import co.belvirex.datamodel.models.pokos.AddToWishlistParameter
import co.belvirex.datamodel.models.pokos.RemoveFromWishlistParameter
import co.belvirex.utilities.LogInterface
import co.belvirex.utilities.Logger
import co.belvirex.utilities.extensions.kotlin.addAsFirst
import co.belvirex.utilities.extensions.kotlin.orFalse
import co.belvirex.utilities.extensions.kotlin.orTrue

import com.shopify.buy3.Storefront
import com.belvirex.tracker.events.CartAddSource
import com.belvirex.tracker.events.CartAddType
import com.belvirex.tracker.events.WishlistAddType

import java.util.Locale

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Every dependency has a default, mostly shared objects, so the view model can be created with no
 * arguments, and any of them can be replaced by passing another implementation.
 */
class CartViewModel(
    private val logger: LogInterface = Logger,
    private val cartRepository: CartRepositoryInterface = CartRepository,
    private val checkoutRepository: CheckoutRepositoryInterface = CheckoutRepository,
    private val belvirexConfiguration: BelvirexConfigurationInterface = BelvirexConfiguration,
    private val checkoutRoutingRepository: CheckoutRoutingRepository = CheckoutRoutingRepository,
    private val loyaltyRepository: LoyaltyRepositoryInterface = LoyaltyRepository,
    private val resourceRepository: ResourceRepositoryInterface = ResourceRepository,
    freeGiftRepository: FreeGiftRepositoryInterface = FreeGiftRepository,
    private val shopifyStoreRepository: ShopifyStoreRepositoryInterface = ShopifyStoreRepository,
    private val analyticsHelper: AnalyticsInterface = AnalyticsHelper.newInstance(),
    internal val wishlistRepository: WishlistRepositoryInterface = WishlistRepository,
    internal val rawIdHelper: RawIdHelperInterface = RawIdHelper,
    private val userRepository: UserRepositoryInterface = UserRepository,
    private val storeLocatorRepository: StoreLocatorRepositoryInterface = StoreLocatorRepository,
    private val giftEngineRepository: GiftEngineRepository = GiftEngineRepository(),
    private val orderProtectionRepository: OrderProtectionRepositoryInterface = OrderProtectionRepository(),
    internal val orderProtectionUseCases: OrderProtectionUseCasesInterface = OrderProtectionUseCases(),
    private val showDiscountAndGifCardsUseCase: ShowDiscountAndGifCardsUseCase = ShowDiscountAndGifCardsUseCase()
) : ViewModel() {
    // Holds the coroutine most recently launched by applyDiscount, applyGiftCard or
    // performCheckout. Each launch overwrites it, so cancelThrottle cancels only the latest one.
    private var job: Job? = null

    // region LiveData
    internal var toggleItem: CartViewItem.OrderProtectionToggle? = null
    // Fires once for each failed route protection quote and carries the exception from
    // fetchProtectionQuote.
    var routeProtectionQuoteLiveDataFailure = SingleLiveEvent<Exception?>()
    // Transformations.map returns a MediatorLiveData, which is a MutableLiveData, so the cast
    // succeeds. This lets disableRouteItem post edited lists straight to it. Any such value is
    // replaced on the next repository emission.
    @Suppress("UNCHECKED_CAST")
    val productsLiveData = Transformations.map(cartRepository.productsLiveData) {
        // Runs on every repository emission while the mapping is observed, and rebuilds the row
        // list each time.
        getCartProducts(it)
    } as MutableLiveData<List<CartViewItem>>
    // Set to ProductAddedOrDeleted by getCartProducts when new product ids appear, and by
    // deleteItem when the toggle stays checked.
    val itemsTransactionsForRouteLiveData = SingleLiveEvent<ItemsTransactionsStatesForRoute?>()
    // Carries the adapter position of a removed row, set only after the repository removal has
    // returned.
    val onRemovedItemLiveData = SingleLiveEvent<Int>()
    val itemsCountLiveData = cartRepository.itemsCountLiveData
    val subtotalLiveData = cartRepository.subtotalLiveData
    val finalSubtotalLiveData = checkoutRepository.finalSubtotalCurrencyLiveData
    val discountMessageLiveData = checkoutRepository.discountMessageLiveData
    // Upper-cased form of the repository's gift card message (see getGiftCardMessage).
    val giftCardMessageLiveData = getGiftCardMessage()
    val hasDiscountLiveData = checkoutRepository.hasDiscountLiveData
    val toolbarTextLiveData = MutableLiveData<Int?>()
    val discountErrorLiveData = MutableLiveData<String?>()

    // Errors
    val checkoutCreationErrorLiveData = MutableLiveData<Int?>()
    val freeGiftRemovedMessageLiveData = freeGiftRepository.freeGiftRemovedMessageLiveData
    val giftCardErrorLiveData = MutableLiveData<String?>()

    // Flags
    val loadingLiveData = MutableLiveData<Boolean?>()

    // States
    val startLoginLiveEvent = SingleLiveEvent<PaymentType?>()
    val startCheckoutLiveEvent = SingleLiveEvent<PaymentType?>()
    val showPaymentOptionsLiveEvent = SingleLiveEvent<List<PaymentType>>()
    val showShippingOptionsLiveEvent = SingleLiveEvent<Unit?>()
    val showStoreLocatorLiveEvent = SingleLiveEvent<Unit?>()
    val showQuickUpdateLiveEvent = SingleLiveEvent<CartItem>()
    val showQueueDialogInfoLiveData = SingleLiveEvent<Pair<Boolean?, List<String?>?>?>()
    // Fixed at false when the theme hides the loyalty icon; otherwise it is fed by
    // canRedeemRewardsLiveData in setupLoyaltyRewards.
    val showMyRewardsButtonLiveEvent = MediatorLiveData<Boolean?>()
    val isCheckoutBeingThrottledLiveData = checkoutRepository.isCheckoutBeingThrottledLiveData
    val onBackPressedLiveEvent = SingleLiveEvent<Unit?>()
    val rewardsBalanceLiveData = loyaltyRepository.pointsBalanceLiveData
    val showLoyaltyDotHighlightLiveData = loyaltyRepository.hasRewardToApplyLiveData

    val showFavoriteSwipeButtonLiveEvent = SingleLiveEvent<Boolean?>()
    val showAddItemsFromFavLiveEvent = SingleLiveEvent<Boolean?>()
    val favItemsQuantityLiveEvent = SingleLiveEvent<Int?>()
    val refreshProductAtIndexLiveEvent = SingleLiveEvent<Int?>()

    val showDiscountCodeDialogLiveEvent = SingleLiveEvent<String?>()
    val checkoutUpdateErrorLiveData = checkoutRepository.checkoutUpdateErrorLiveEvent
    val checkoutLoadingStateLiveData = checkoutRepository.checkoutLoadingLiveData
    val showGiftWithPurchaseBannerLiveData = SingleLiveEvent<String?>()
    val showGiftWithPurchaseDialogLiveData = SingleLiveEvent<Boolean?>()
    val showWishlistAddSelectorDialogLiveData = SingleLiveEvent<AddToWishlistParameter?>()
    val showWishlistRemoveSelectorDialogLiveData = SingleLiveEvent<RemoveFromWishlistParameter?>()
    val showDiscountButtonLiveData = MutableLiveData<Boolean?>()
    val showGiftCardButtonLiveData = MutableLiveData<Boolean?>()

    // True only when the theme enables Shop Pay in the cart and no item is a subscription. Missing
    // themeOptions count as disabled.
    val showShopPayButtonLiveData: LiveData<Boolean> = Transformations.map(cartRepository.productsLiveData) { products ->
        belvirexConfiguration.themeOptions?.isShopPayEnabledCart.orFalse() &&
                products.none { it.isSubscription }
    }

    // Property initialisers and init blocks run in declaration order, so the fields used by
    // setupLoyaltyRewards already exist here. previousProductsList is initialised only after this
    // block.
    init {
        setupLoyaltyRewards()
    }

    // Product rows from the last mapping. Their product ids are compared with the next mapping to
    // find additions.
    private val previousProductsList = mutableListOf<CartViewItem.Product>()

    // endregion

    // region Initialization

    /**
     * Maps the cart items from repository to view items, inserting the order protection toggle
     * as the first item and moving the route protection item to the last position.
     *
     * @param newCartItems the new list of cart items
     * @return a list of view items to display on the cart screen
     */
    private fun getCartProducts(newCartItems: List<CartItem>): List<CartViewItem> {
        // Rows with a zero count are dropped. Each remaining CartItem is wrapped as a Product row.
        val cartProducts = newCartItems.filter { it.count != 0 }.map {
            CartViewItem.Product(it)
        }.toMutableList<CartViewItem>()

        // Every edit inside this coroutine changes the same list object that is returned.
        // viewModelScope uses Dispatchers.Main.immediate, so on the main thread the block runs up
        // to its first suspension before the return.
        viewModelScope.launch {
            val isOrderProtectionEnabled = orderProtectionRepository.isEnabled
            // The toggle is added only when order protection is enabled and at least one product
            // row exists. Its checked state is taken from toggleItem (false if unset), and it is
            // always created clickable.
            if (isOrderProtectionEnabled && cartProducts.isNotEmpty()) {
                cartProducts.addAsFirst(
                    CartViewItem.OrderProtectionToggle(
                        toggleItem?.isChecked.orFalse(),
                        true
                    )
                )
            }
            // Add the empty item if there are no products
            if (cartProducts.isEmpty()) {
                // Used when no product row is left, for example when every item has count 0. No
                // toggle is added in that case because the list was empty.
                cartProducts.add(CartViewItem.EmptyItem)
            } else {
                // Move route protection to the last "products" position
                cartProducts.withIndex().fold(null) { acc: Pair<Int, CartViewItem.RouteItem>?, (index, cartViewItem) ->
                    if (cartViewItem is CartViewItem.Product && cartViewItem.cartItem.isRouteProtection) Pair(
                        index,
                        CartViewItem.RouteItem(cartViewItem.cartItem)
                    ) else acc
                }?.apply {
                    // Remove route in a previous index
                    cartProducts.removeAt(first)
                    // Add route protection in last position
                    cartProducts.add(second)
                }
            }
            // The route row is a RouteItem by now, not a Product, so its id is left out. Example:
            // old ids {a}, new ids {a, b} gives {b}, which emits ProductAddedOrDeleted. Removals
            // alone produce an empty difference here.
            val newProductIds =
                cartProducts.filterIsInstance<CartViewItem.Product>().map { it.cartItem.product.id }
                    .toSet()
            val oldProductIds = previousProductsList.map { it.cartItem.product.id }.toSet()
            val addedProducts = newProductIds - oldProductIds
            if (addedProducts.isNotEmpty() && orderProtectionRepository.isEnabled) {
                itemsTransactionsForRouteLiveData.value =
                    ItemsTransactionsStatesForRoute.ProductAddedOrDeleted
            }
            // The snapshot is replaced only after the comparison, so the next mapping is compared
            // with this one.
            previousProductsList.clear()
            previousProductsList.addAll(cartProducts.filterIsInstance<CartViewItem.Product>())
        }
        return cartProducts
    }
    // endregion

    private fun currencyCode(): String =
        CartRepository.currency() ?: MultiCurrencyRepository.currentSelectedCurrency


    /* region Route Protection */
    fun getRouteProtectionQuote() {
        // Builds a quote request from the cart rows currently displayed, in the cart currency or
        // else the selected currency.
        viewModelScope.launch {
            val currency = currencyCode()
            // The subtotal's string form is sent as the cart price.
            val cartTotalPrice = subtotalLiveData.value.toString()

            // Only Product rows with a positive count are sent, so the route row and the toggle
            // are excluded. Each item's sku is the product's raw id, and the result is an empty
            // list when there is no value yet.
            val cartItems = productsLiveData.value?.filterIsInstance<CartViewItem.Product>()
                ?.filter { it.cartItem.count > 0 }?.map { cartItem ->
                    RouteProtectionQuoteParams.Params.CartModel.CartItem(
                        sku = RawIdHelper.rawId(cartItem.cartItem.product),
                        price = cartItem.cartItem.product.getPrice().toString(),
                        quantity = cartItem.cartItem.count
                    )
                } ?: emptyList()

            val params = RouteProtectionQuoteParams.Params(
                cart = RouteProtectionQuoteParams.Params.CartModel(
                    currency = currency,
                    price = cartTotalPrice,
                    cartItems = cartItems
                )
            )
            val quote =
                orderProtectionUseCases.fetchProtectionQuote(RouteProtectionQuoteParams(param = params))
            // Success goes on to resolve the quote as a cart product, and Failure posts its
            // exception. Any other result is ignored.
            when (quote) {
                is ObjectResult.Success -> getRouteAsProduct(quote.data)
                is ObjectResult.Failure -> routeProtectionQuoteLiveDataFailure.value = quote.exception
                else -> {}
            }
        }
    }

    // Resolves the quote into a cart item result through the use case, then passes it to
    // addRouteItem.
    private fun getRouteAsProduct(routeProtection: RouteProtectionQuoteResultAndIcon) {
        viewModelScope.launch {
            val routeProduct = orderProtectionUseCases.findRouteAsProduct(routeProtection)
            addRouteItem(routeProduct)
        }
    }

    // Entry point for the toggle: switching on requests a new quote, and switching off removes the
    // current route row.
    fun getRouteProtectionItem(isActive: Boolean) {
        if (isActive) getRouteProtectionQuote() else removeRouteProtectionItem()
    }

    // Returns silently when no RouteItem row is shown. Otherwise the row is removed through the
    // normal removal path, using its current row index.
    private fun removeRouteProtectionItem() {
        val routeItem =
            productsLiveData.value?.find { it is CartViewItem.RouteItem } as? CartViewItem.RouteItem
                ?: return
        productsLiveData.value?.let {
            onRemoveItemClicked(routeItem.item, it.indexOf(routeItem))
        }
    }

    private fun addRouteItem(item: ObjectResult<CartItem>) {
        viewModelScope.launch { addRouteItemCoroutine(item) }
    }

    // toMutableList copies only the list, so the toggle object itself is changed in place.
    // toggleItem keeps the unchecked state for the next rebuild. A rebuild creates the toggle as
    // clickable again.
    fun disableRouteItem() {
        val newList = productsLiveData.value?.toMutableList()
        val toggle = newList?.find { it is CartViewItem.OrderProtectionToggle } as? CartViewItem.OrderProtectionToggle
        toggle?.apply {
            isChecked = false
            isClickable = false
        }
        toggleItem = toggle
        productsLiveData.postValue(newList)
    }

    // pos must be a valid row index, because get throws otherwise. This method does not remove the
    // row or post a new list; it only updates the toggle and may emit a route event.
    fun deleteItem(pos: Int) {
        val newList = productsLiveData.value?.toMutableList()
        val item = newList?.get(pos)
        val toggle = newList?.find { it is CartViewItem.OrderProtectionToggle } as? CartViewItem.OrderProtectionToggle
        toggle?.apply {
            // The product count is taken before any deletion. Example: with 3 product rows,
            // deleting one leaves the toggle checked and emits ProductAddedOrDeleted. With 1
            // product row, or when the deleted row is the route row, the toggle is unchecked.
            isChecked =
                newList?.filterIsInstance<CartViewItem.Product>()?.size != 1 && item !is CartViewItem.RouteItem
        }
        // Makes the toggle clickable again, undoing disableRouteItem.
        toggle?.isClickable = true
        toggleItem = toggle
        if (toggleItem?.isChecked == true) itemsTransactionsForRouteLiveData.value =
            ItemsTransactionsStatesForRoute.ProductAddedOrDeleted
    }
    /* endregion */


    fun onCheckoutBeingThrottledChanged(isCheckoutBeingThrottled: Boolean) {
        // Posts only when the throttling flag differs from the last stored one. The flag is paired
        // with the cart's variant image URLs for the queue dialog.
        if (showQueueDialogInfoLiveData.value?.first != isCheckoutBeingThrottled) {
            showQueueDialogInfoLiveData.postValue(Pair(isCheckoutBeingThrottled, getCartVariantImages()))
        }
    }

    private fun getCartVariantImages(): List<String> {
        // Variants without an image URL are skipped.
        return cartRepository.productsLiveData.value?.mapNotNull { it.variant.getImageUrl() }
            ?: emptyList()
    }

    // region Checkout
    fun checkout() {
        // With store pickup enabled, the user first chooses a shipping method in
        // shippingOptionSelected. Otherwise checkout starts at once.
        analyticsHelper.logCheckoutCreated(cartRepository, checkoutRepository)
        if (storeLocatorRepository.isStorePickupEnabled) {
            showShippingOptionsLiveEvent.call()
        } else {
            performCheckout()
        }
    }

    // Shop Pay skips checkout option routing and the sign-in check.
    fun checkoutWithShopPay() {
        analyticsHelper.logCheckoutCreated(cartRepository, checkoutRepository)
        postStartCheckout(PaymentType.SHOP_PAY)
    }

    // A UserException becomes a discount error message, and any other exception goes to onError.
    // The finally block clears loading even when cancelThrottle cancels the job.
    fun applyDiscount(code: String) {
        loadingLiveData.postValue(true)
        job = viewModelScope.launch {
            try {
                checkoutRepository.applyDiscount(code)
            } catch (userException: UserException) {
                handleDiscountUserException(userException)
            } catch (exception: Exception) {
                onError(exception)
            } finally {
                loadingLiveData.postValue(false)
            }
        }
    }

    // Same flow as applyDiscount, but a UserException is turned into text with the generic gift
    // card string passed as the fallback resource.
    fun applyGiftCard(giftCardNumber: String, giftCardPin: String) {
        loadingLiveData.postValue(true)
        job = viewModelScope.launch {
            try {
                checkoutRepository.applyGiftCard(giftCardNumber, giftCardPin)
            } catch (userException: UserException) {
                giftCardErrorLiveData.postValue(
                    userException.errorMessage(
                        resourceRepository,
                        R.string.common_error_generic_gift_card
                    )
                )
            } catch (exception: Exception) {
                onError(exception)
            } finally {
                loadingLiveData.postValue(false)
            }
        }
    }

    fun cartClosed() {
        analyticsHelper.logCartClosed(cartRepository)
    }

    // The analytics event is logged only when a checkout already exists. The sign-in check runs
    // either way.
    fun paymentMethodSelected(paymentType: PaymentType) {
        checkoutRepository.checkout?.let {
            analyticsHelper.logCheckoutCreatedV2(
                it,
                CheckoutType.getFromPaymentType(paymentType)
            )
        }
        checkIfSignInIsRequired(paymentType)
    }

    // Repeats the sign-in check after login, so it posts the login event again if shouldSignIn is
    // still true.
    fun userSignedIn(paymentType: PaymentType) {
        checkIfSignInIsRequired(paymentType)
    }

    fun setup() {
        toolbarTextLiveData.value = shopifyStoreRepository.myCartRes
        // Posts the gift banner URL when the gift engine is enabled and has one.
        setupGiftEngine()
    }

    // SHIP_TO_ME clears any previous store choice and the store on cart items, then starts
    // checkout. performCheckout launches its own coroutine, so its errors are handled there, not
    // in this catch. SHIP_TO_STORE opens the store locator, and other values do nothing.
    fun shippingOptionSelected(shippingSelection: ShippingSelection) {
        when (shippingSelection) {
            ShippingSelection.SHIP_TO_ME -> viewModelScope.launch {
                try {
                    clearPreviousStoreSelection()
                    storeLocatorRepository.updateCartItems(null)
                    performCheckout()
                } catch (exception: Exception) {
                    logger.logError(Logger.getTAG(this@CartViewModel), exception.message, exception)
                    checkForReductionCodeAndHandleException(exception)
                }
            }
            ShippingSelection.SHIP_TO_STORE -> showStoreLocatorLiveEvent.call()
            else -> {}
        }
    }

    fun setupDiscountButtons() {
        showDiscountButtonLiveData.value = showDiscountAndGifCardsUseCase.areDiscountsEnabled()
        showGiftCardButtonLiveData.value = showDiscountAndGifCardsUseCase.areGiftCardsEnabled()
    }

    // Exceptions whose message mentions a reduction code are shown as the cart discount update
    // error. All others go to onError.
    private fun checkForReductionCodeAndHandleException(exception: Exception) {
        if (exception.hasReductionCodeMessage()) {
            handleDiscountUserException(UserException(null, R.string.cart_update_error_discount))
        } else {
            onError(exception)
        }
    }

    // Posts the first cart item for which equals(product, variantId) is true. Nothing happens when
    // there is no match.
    fun onProductVariantClicked(product: Storefront.Product, variantId: String?) {
        cartRepository.productsLiveData.value?.firstOrNull { it.equals(product, variantId) }?.also {
            showQuickUpdateLiveEvent.postValue(it)
        }
    }

    // Creates the checkout, then routes it by the available checkout options. Loading is cleared
    // in finally whether it succeeds, fails or is cancelled.
    fun performCheckout() {
        loadingLiveData.postValue(true)
        job = viewModelScope.launch {
            try {
                val checkout = checkoutRepository.checkout()
                checkCheckoutOptions(checkout)
            } catch (exception: Exception) {
                onError(exception)
            } finally {
                loadingLiveData.postValue(false)
            }
        }
    }

    fun onGiftWithPurchaseBannerClicked() {
        showGiftWithPurchaseDialogLiveData.postValue(true)
    }

    // Back navigation is ignored while checkout is being throttled.
    fun onBackPressed() {
        if (isCheckoutBeingThrottledLiveData.value != true) {
            onBackPressedLiveEvent.call()
        }
    }

    // Asks the repository to cancel checkout creation, then cancels the latest job.
    fun cancelThrottle() {
        checkoutRepository.cancelCheckoutCreation()
        job?.cancel()
    }

    // Discount-related UserExceptions from the removal reach the handler from
    // getDiscountExceptionHandler. The removed position is emitted only after removeItem returns.
    fun onRemoveItemClicked(item: CartItem, adapterPos: Int) {
        loadingLiveData.postValue(true)
        viewModelScope.launch {
            cartRepository.removeItem(item, getDiscountExceptionHandler())
            onRemovedItemLiveData.value = adapterPos

            loadingLiveData.postValue(false)
        }
    }

    // pos indexes the repository's item list, not the displayed rows. An index outside that list
    // does nothing.
    fun onFavoriteItemClicked(pos: Int) {
        val cartItem = cartRepository.productsLiveData.value?.getOrNull(pos)

        if (cartItem != null) {
            if (!cartItem.isFavorited) {
                addToWishlist(cartItem, pos)
            } else {
                removeFromWishlist(cartItem, pos)
            }
        }
    }

    private fun addToWishlist(cartItem: CartItem, cartItemIndex: Int) {
        // With several wishlists, the user picks the list in a dialog. Otherwise the item goes
        // straight to the single list.
        if (wishlistRepository.supportsMultiWishlist) {
            val addToWishlistParameter = AddToWishlistParameter(
                product = cartItem.product,
                variantRawId = rawIdHelper.rawId(cartItem.variant),
                addType = WishlistAddType.cart
            )

            showWishlistAddSelectorDialogLiveData.postValue(addToWishlistParameter)
        } else {
            addToSingleWishlist(cartItem, cartItemIndex)
        }
    }

    private fun addToSingleWishlist(cartItem: CartItem, cartItemIndex: Int) {
        // The flag is set before the coroutine runs, so the row shows as favorited at once.
        cartItem.isFavorited = true
        viewModelScope.launch {
            addToSingleWishlistCoroutine(cartItem, this@CartViewModel, cartItemIndex)
        }
    }

    private fun removeFromWishlist(cartItem: CartItem, cartItemIndex: Int) {
        val variantId = rawIdHelper.rawId(cartItem.variant)
        val matchingLists = wishlistRepository.getWishlistsForProduct(variantId = variantId)

        // Exactly one containing list allows direct removal. Zero or several lists open the
        // removal selector instead. On failure the flag is recomputed from the repository, and the
        // row is refreshed in both cases.
        if (matchingLists.count() == 1) {
            cartItem.isFavorited = false
            viewModelScope.launch {
                try {
                    wishlistRepository.removeVariantFromWishlist(
                        matchingLists.first().listId,
                        variantId,
                        cartItem.product
                    )
                    refreshProductAtIndexLiveEvent.value = cartItemIndex
                } catch (e: Exception) {
                    cartItem.isFavorited = wishlistRepository.isProductInAnyList(variantId = variantId)
                    refreshProductAtIndexLiveEvent.value = cartItemIndex
                }
            }
        } else {
            showWishlistRemoveSelectorDialogLiveData.postValue(
                RemoveFromWishlistParameter(
                    product = cartItem.product,
                    variantRawId = variantId,
                )
            )
        }
    }

    fun onDiscountCodeClicked() {
        val discountCode = checkoutRepository.checkout?.firstDiscountCodeIfApplicable

        // Posts an empty string when there is no checkout or no applicable code.
        showDiscountCodeDialogLiveEvent.value = discountCode.orEmpty()
    }

    fun updateFavorites() {
        // With wishlists disabled, only the swipe button flag is posted, and it is always false in
        // that case.
        if (!wishlistRepository.isWishlistEnabled) {
            setupSwipeButtons()
            return
        }

        loadingLiveData.postValue(true)
        viewModelScope.launch {
            try {
                // A cache failure is only logged. The steps below continue with whatever the
                // repository already holds.
                wishlistRepository.getWishlistCache()
            } catch (e: Exception) {
                logger.logError(Logger.getTAG(this@CartViewModel) + " @getWishlistCache", e.message, e)
            }

            setupAddItemsFromFavorites()

            // Changes the CartItem objects in place and emits no new list. Rows update when their
            // views are next bound.
            cartRepository.productsLiveData.value?.forEach { item ->
                item.isFavorited = wishlistRepository.isProductInAnyList(variantId = rawIdHelper.rawId(item.variant))
            }

            setupSwipeButtons()

            loadingLiveData.postValue(false)
        }
    }

    fun increaseItemCount(cartItem: CartItem) {
        loadingLiveData.postValue(true)
        viewModelScope.launch {
            // The increase is tagged as a cart quantity increase for analytics. Discount
            // UserExceptions go to the shared handler.
            cartRepository.addItemCount(
                cartItem,
                CartAnalyticsParams(
                    CartAddSource.cart_increase_quantity,
                    CartAddType.cart_add
                ),
                getDiscountExceptionHandler()
            )
            loadingLiveData.postValue(false)
        }
    }

    fun decreaseItemCount(cartItem: CartItem) {
        loadingLiveData.postValue(true)
        viewModelScope.launch {
            // Discount UserExceptions raised while decreasing go to the shared handler.
            cartRepository.decreaseItemCount(cartItem, getDiscountExceptionHandler())
            loadingLiveData.postValue(false)
        }
    }

    internal fun handleDiscountUserException(userException: UserException) {
        // Posts the exception's message, resolved through the resource repository, to the discount
        // error field.
        discountErrorLiveData.postValue(userException.errorMessage(resourceRepository))
    }

    private fun Exception.hasReductionCodeMessage() =
        message?.contains("Reduction code", ignoreCase = true) == true

    private fun getGiftCardMessage() =
        Transformations.map(checkoutRepository.giftCardMessageLiveData) { it?.uppercase(Locale.ROOT) }

    private fun checkCheckoutOptions(checkout: Checkout) {
        val checkoutOptions = checkoutRoutingRepository.getCheckoutOptions()
        // With more than one option, the payment picker is shown. With exactly one, it is logged
        // and checked for sign-in. With none, firstOrNull is null and nothing is posted.
        when {
            checkoutOptions.size > 1 -> {
                showPaymentOptionsLiveEvent.postValue(checkoutRoutingRepository.getPaymentOptions())
            }

            else -> {
                checkoutOptions.firstOrNull()?.paymentType?.let { paymentType ->
                    analyticsHelper.logCheckoutCreatedV2(
                        checkout,
                        CheckoutType.getFromPaymentType(paymentType)
                    )
                    checkIfSignInIsRequired(paymentType)
                }
            }
        }
    }

    private fun checkIfSignInIsRequired(paymentType: PaymentType) {
        // Sign-in requirement decides whether login or checkout starts first. The payment type
        // travels with the login event so userSignedIn can resume.
        if (checkoutRoutingRepository.shouldSignIn) {
            startLoginLiveEvent.postValue(paymentType)
        } else {
            postStartCheckout(paymentType)
        }
    }

    private fun postStartCheckout(paymentType: PaymentType) {
        startCheckoutLiveEvent.postValue(paymentType)
    }

    private val Exception.isVariantInvalidException: Boolean
        get() = message?.equals("Variant is invalid", ignoreCase = true).orFalse()

    private fun onError(exception: Exception) {
        // CheckoutCreationException carries its own log tag, and other exceptions use a fixed one.
        if (exception is CheckoutCreationException) {
            logger.logError(exception.tag, exception.localizedMessage, exception)
        } else {
            logger.logError("Checkout Creation", exception.localizedMessage, exception)
        }

        if (exception.isVariantInvalidException) {
            // An invalid variant also reinitialises the cart, in addition to showing the error.
            viewModelScope.launch {
                cartRepository.initCart()
            }
        }

        // Example: NetworkUnreachableException maps to the no-connection string, and a
        // UserException maps to the generic checkout error. Unmatched exceptions map to null,
        // which is still posted.
        val errorRes = when (exception) {
            is CheckoutCreationException.CheckoutThrottleTimedOut,
            is CheckoutCreationException.CheckoutThrottleQueueFailure -> R.string.cart_throttle_failure

            is CheckoutCreationException.NetworkUnreachableException -> R.string.cart_no_internet_connection

            else -> when {
                exception.isVariantInvalidException -> R.string.cart_variant_not_available
                exception is CheckoutCreationException.GenericException ||
                        exception is UserException ||
                        exception is CheckoutCreationException.CheckoutThrottleQueueTokenNotFound ->
                    R.string.cart_error_generic_checkout_creation
                else -> null
            }
        }

        checkoutCreationErrorLiveData.postValue(errorRes)
    }

    private fun setupLoyaltyRewards() {
        val hideLoyaltyIcon = belvirexConfiguration.themeOptions?.hideCheckoutLoyaltyIcon
        if (hideLoyaltyIcon == true) {
            showMyRewardsButtonLiveEvent.value = false
        } else {
            // checkRedemption runs only on a false-to-true change. Example: a current value of
            // false and an emitted true triggers it, while true followed by true does not.
            showMyRewardsButtonLiveEvent.addSource(loyaltyRepository.canRedeemRewardsLiveData) {
                val currentValue = showMyRewardsButtonLiveEvent.value.orFalse()
                if (it && !currentValue) {
                    loyaltyRepository.checkRedemption()
                }

                showMyRewardsButtonLiveEvent.value = it
            }
        }
    }

    private fun setupGiftEngine() {
        if (giftEngineRepository.isEnabled) {
            giftEngineRepository.cartBannerImageUrl?.let {
                showGiftWithPurchaseBannerLiveData.postValue(it)
            }
        }
    }

    private fun setupAddItemsFromFavorites() {
        // The theme option defaults to enabled when unset. The user must also have wishlists
        // enabled and be logged in.
        val isEnabled = belvirexConfiguration.themeOptions?.isAddFavoritedFromCartEnabled.orTrue() &&
                wishlistRepository.isWishlistEnabled &&
                userRepository.isUserLoggedIn

        if (isEnabled) {
            getFavoritesInfo()
        }
    }

    fun getFavoritesInfo() {
        val quantity = wishlistRepository.getAllFavoriteVariantIds().size
        // A quantity of 0 hides the add-from-favorites entry, and the count is posted either way.
        val isEnabled = quantity > 0

        showAddItemsFromFavLiveEvent.value = isEnabled
        favItemsQuantityLiveEvent.value = quantity
    }

    private fun setupSwipeButtons() {
        // Same rule as setupAddItemsFromFavorites, using the swipe theme option. The result is
        // posted, so it may arrive after the caller returns.
        val isEnabled = belvirexConfiguration.themeOptions?.isFavoriteSwipeInCartEnable.orTrue() &&
                wishlistRepository.isWishlistEnabled &&
                userRepository.isUserLoggedIn

        showFavoriteSwipeButtonLiveEvent.postValue(isEnabled)
    }

    private suspend fun clearPreviousStoreSelection() {
        // Does nothing unless a store is selected. A checkout that has a shipping address is
        // cleared after the store is reset.
        if (storeLocatorRepository.hasSelectedStore.not()) return

        storeLocatorRepository.updateSelectedStore(null)
        val checkout = checkoutRepository.checkout
        if (checkout?.shippingAddress != null) {
            checkoutRepository.clear()
        }
    }

    private fun getDiscountExceptionHandler() = CoroutineExceptionHandler { _, throwable ->
        if (throwable is UserException) {
            handleDiscountUserException(throwable)
        }
    }
}

/*
 * Creates and keeps the shop checkout that mirrors the cart, over a Retrofit storefront service.
 * checkout() updates the lines of the cached checkout or creates one. When the shop answers with a
 * queue token instead of a checkout, it polls the queue. Every checkout answer goes through
 * publish, which caches it and pushes the total, discount, gift card and address LiveData.
 * Discount, gift card and email changes go through userChange, which first makes a checkout if
 * none exists. CartRepository calls updateLines after cart changes and clear on cart reload;
 * request() reads the cart's published lines.
 */
package co.belvirex.app.utils.repositories.checkout

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import co.belvirex.app.R
import co.belvirex.app.models.checkout.Checkout
import co.belvirex.app.models.checkout.CheckoutAddress
import co.belvirex.app.utils.extensions.asCurrency
import co.belvirex.app.utils.network.ApiClient
import co.belvirex.app.utils.network.serverMessage
import co.belvirex.app.utils.pokos.UserException
import co.belvirex.app.utils.repositories.cart.CartRepository
import co.belvirex.app.utils.repositories.multicurrency.MultiCurrencyRepository
import co.belvirex.app.utils.repositories.resourcerepository.ResourceRepository
import co.belvirex.app.utils.sealeds.exceptions.CheckoutCreationException
import com.google.gson.annotations.SerializedName
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import retrofit2.HttpException
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

data class CheckoutLine(@SerializedName("variantId") val variantId: String, @SerializedName("quantity") val quantity: Int)

data class CheckoutRequest(@SerializedName("lines") val lines: List<CheckoutLine>, @SerializedName("currency") val currency: String)

/** A checkout, or the place in the queue of a busy shop ([status]: pending, ready, timedOut or failed). */
data class CheckoutCreation(
    @SerializedName("checkout") val checkout: Checkout? = null,
    @SerializedName("queueToken") val queueToken: String? = null,
    @SerializedName("status") val status: String? = null
)

/**
 * Paths are relative to the storefront client, and each call after create and poll answers with
 * the whole checkout.
 */
interface CheckoutService {
    @POST("checkouts")
    suspend fun create(@Body request: CheckoutRequest): CheckoutCreation

    /**
     * This looks up a queued creation by the token create returned.
     */
    @GET("checkouts/queue/{token}")
    suspend fun poll(@Path("token") token: String): CheckoutCreation

    @PUT("checkouts/{id}/lines")
    suspend fun updateLines(@Path("id") id: String, @Body request: CheckoutRequest): Checkout

    @POST("checkouts/{id}/discount")
    suspend fun applyDiscount(@Path("id") id: String, @Body code: Map<String, String>): Checkout

    @POST("checkouts/{id}/giftCards")
    suspend fun applyGiftCard(@Path("id") id: String, @Body giftCard: Map<String, String>): Checkout

    @GET("checkouts/{id}")
    suspend fun get(@Path("id") id: String): Checkout

    @POST("checkouts/{id}/email")
    suspend fun updateEmail(@Path("id") id: String, @Body email: Map<String, String>): Checkout

    @POST("checkouts/{id}/billingAddress")
    suspend fun updateBillingAddress(@Path("id") id: String, @Body address: CheckoutAddress): Checkout
}

interface CheckoutRepositoryInterface {
    val finalSubtotalCurrencyLiveData: LiveData<String?>
    val discountMessageLiveData: LiveData<String?>
    val hasDiscountLiveData: LiveData<Boolean>
    val isCheckoutBeingThrottledLiveData: LiveData<Boolean>
    val checkoutUpdateErrorLiveEvent: LiveData<String?>
    val checkoutLoadingLiveData: LiveData<Boolean>
    val giftCardMessageLiveData: LiveData<String?>

    /** The last checkout, if one was made. */
    val checkout: Checkout?

    /** The checkout of the cart's lines, made (waiting in the shop's queue when it is busy) or updated. */
    suspend fun checkout(): Checkout

    /** Throws UserException with the shop's message when the code does not apply. */
    suspend fun applyDiscount(code: String)

    /** Throws UserException with the shop's message when the card is refused. */
    suspend fun applyGiftCard(giftCardNumber: String, giftCardPin: String)

    fun cancelCheckoutCreation()

    suspend fun clear()

    /** Brings the checkout's lines in line with the cart; throws UserException when that dropped the discount. */
    suspend fun updateLines()

    /** Keeps the billing address for the checkout; it is sent with the next fetchCheckout. */
    fun updateBillingAddress(address: CheckoutAddress)

    /** Throws UserException with the shop's message when it refuses the email. */
    suspend fun updateEmail(email: String)

    /** Sends a kept billing address, then loads the checkout as the shop has it; a failure goes to checkoutUpdateErrorLiveEvent. */
    suspend fun fetchCheckout()

    fun getShippingAddressLiveData(): LiveData<CheckoutAddress>

    fun getBillingAddressLiveData(): LiveData<CheckoutAddress>

    /** True while the checkout has no billing address of its own. */
    fun isBillingEqualsShipping(): Boolean
}

object CheckoutRepository : CheckoutRepositoryInterface {
    /**
     * The wait has no poll limit; it ends on ready, timedOut, failed, a cancel, a 404 or another
     * error.
     */
    private const val QUEUE_POLL_MS = 250L
    /**
     * The service is built on first use.
     */
    private val service by lazy { ApiClient.createStorefront(CheckoutService::class.java) }
    /**
     * cancelCheckoutCreation sets this, and each queue wait resets it; it is checked after every
     * delay, so a cancel takes hold within one poll interval.
     */
    private var isCancelled = false
    /**
     * This is held until fetchCheckout sends it, and it stays if that send fails.
     */
    private var pendingBillingAddress: CheckoutAddress? = null
    private val shippingAddressLiveData = MutableLiveData<CheckoutAddress>()
    private val billingAddressLiveData = MutableLiveData<CheckoutAddress>()

    override val finalSubtotalCurrencyLiveData = MutableLiveData<String?>()
    override val discountMessageLiveData = MutableLiveData<String?>()
    override val hasDiscountLiveData = MutableLiveData(false)
    override val isCheckoutBeingThrottledLiveData = MutableLiveData(false)
    override val checkoutUpdateErrorLiveEvent = MutableLiveData<String?>()
    override val checkoutLoadingLiveData = MutableLiveData(false)
    override val giftCardMessageLiveData = MutableLiveData<String?>()

    override var checkout: Checkout? = null
        private set

    /**
     * Lines with count 0 are left out; for example, a cart of A×2 and B×0 sends only A with
     * quantity 2. The currency is read at call time.
     */
    private fun request() = CheckoutRequest(
        CartRepository.productsLiveData.value.orEmpty().filter { it.count > 0 }.map { CheckoutLine(it.variant.id, it.count) },
        MultiCurrencyRepository.currentSelectedCurrency
    )

    /**
     * Passing null resets every value to null or false. The argument is returned so callers can
     * chain on it.
     */
    private fun publish(checkout: Checkout?): Checkout? {
        this.checkout = checkout
        // The total is formatted in the checkout's own currency, not the selected one.
        finalSubtotalCurrencyLiveData.value = checkout?.let { it.total.asCurrency(it.currencyCode) }
        discountMessageLiveData.value = checkout?.discount?.let {
            ResourceRepository.getString(R.string.cart_discount_message, it.code, it.amount.asCurrency(checkout.currencyCode))
        }
        hasDiscountLiveData.value = checkout?.discount != null
        shippingAddressLiveData.value = checkout?.shippingAddress
        billingAddressLiveData.value = checkout?.billingAddress
        // Only the last applied gift card is described.
        giftCardMessageLiveData.value = checkout?.giftCards?.lastOrNull()?.let {
            ResourceRepository.getString(R.string.cart_gift_card_message, it.lastCharacters, it.amountUsed.asCurrency(checkout.currencyCode))
        }
        return checkout
    }

    override suspend fun checkout(): Checkout = try {
        // A cached checkout is updated by its id; otherwise create runs. publish returns what it
        // was given, so the !! holds for a non-null answer.
        publish(checkout?.let { service.updateLines(it.id, request()) } ?: create())!!
    } catch (exception: Exception) {
        // Cancellation and creation exceptions pass through unchanged, I/O failures become
        // NetworkUnreachableException, and anything else becomes GenericException with the
        // server's message.
        throw when (exception) {
            is CheckoutCreationException, is CancellationException -> exception
            is IOException -> CheckoutCreationException.NetworkUnreachableException(exception)
            else -> CheckoutCreationException.GenericException(exception.serverMessage())
        }
    }

    private suspend fun create(): Checkout {
        val creation = service.create(request())
        // Without a queue the checkout is returned at once, and the throttle flag is left
        // untouched.
        creation.checkout?.let { return it }
        // This reset keeps an earlier cancel from stopping this wait.
        isCancelled = false
        isCheckoutBeingThrottledLiveData.value = true
        try {
            while (true) {
                delay(QUEUE_POLL_MS)
                if (isCancelled) throw CancellationException("Checkout creation cancelled")
                val poll = try {
                    service.poll(creation.queueToken.orEmpty())
                } catch (exception: HttpException) {
                    // A 404 means the shop no longer knows the token; other HTTP errors pass on as
                    // they are.
                    throw if (exception.code() == 404) CheckoutCreationException.CheckoutThrottleQueueTokenNotFound() else exception
                }
                // "pending", or any status not listed, keeps polling.
                when (poll.status) {
                    "ready" -> return poll.checkout!!
                    "timedOut" -> throw CheckoutCreationException.CheckoutThrottleTimedOut()
                    "failed" -> throw CheckoutCreationException.CheckoutThrottleQueueFailure()
                }
            }
        } finally {
            // The flag is reset on every exit, including a cancel or an error.
            isCheckoutBeingThrottledLiveData.value = false
        }
    }

    override suspend fun applyDiscount(code: String) =
        userChange(R.string.cart_update_error_discount) { service.applyDiscount(it, mapOf("code" to code)) }

    override suspend fun applyGiftCard(giftCardNumber: String, giftCardPin: String) =
        userChange(R.string.common_error_generic_gift_card) { service.applyGiftCard(it, mapOf("number" to giftCardNumber, "pin" to giftCardPin)) }

    /**
     * Shared path for user-entered changes: a 422 becomes UserException carrying the shop's
     * message and errorRes, other HTTP errors are rethrown unchanged, and I/O failures become
     * NetworkUnreachableException.
     */
    private suspend fun userChange(errorRes: Int, change: suspend (checkoutId: String) -> Checkout) {
        // This may create a checkout first, including waiting in the queue.
        val id = (checkout ?: checkout()).id
        publish(
            try {
                change(id)
            } catch (exception: HttpException) {
                throw if (exception.code() == 422) UserException(exception.serverMessage(), errorRes) else exception
            } catch (exception: IOException) {
                throw CheckoutCreationException.NetworkUnreachableException(exception)
            }
        )
    }

    /**
     * The address is only stored and shown here; the shop receives it on fetchCheckout.
     */
    override fun updateBillingAddress(address: CheckoutAddress) {
        pendingBillingAddress = address
        billingAddressLiveData.value = address
    }

    override suspend fun updateEmail(email: String) =
        userChange(R.string.common_error_message_default) { service.updateEmail(it, mapOf("email" to email)) }

    override suspend fun fetchCheckout() {
        try {
            val id = (checkout ?: checkout()).id
            pendingBillingAddress?.let { service.updateBillingAddress(id, it) }
            // This is reached only after the send succeeded, so a failed send keeps the address
            // for the next fetch.
            pendingBillingAddress = null
            publish(service.get(id))
        } catch (exception: Exception) {
            // Errors are reported through the event and not thrown.
            checkoutUpdateErrorLiveEvent.value = exception.serverMessage()
        }
    }

    override fun getShippingAddressLiveData(): LiveData<CheckoutAddress> = shippingAddressLiveData

    override fun getBillingAddressLiveData(): LiveData<CheckoutAddress> = billingAddressLiveData

    /**
     * Also true when the billing address equals the shipping address, or when there is no checkout
     * at all.
     */
    override fun isBillingEqualsShipping(): Boolean = checkout?.billingAddress == null || checkout?.billingAddress == checkout?.shippingAddress

    /**
     * Only the flag is set; the queue loop sees it after its next delay and throws
     * CancellationException, which checkout() rethrows.
     */
    override fun cancelCheckoutCreation() {
        isCancelled = true
        isCheckoutBeingThrottledLiveData.value = false
    }

    override suspend fun clear() {
        // publish(null) drops the cached checkout, so the next checkout() creates one.
        publish(null)
    }

    override suspend fun updateLines() {
        // With no checkout yet, there is nothing to sync.
        val id = checkout?.id ?: return
        checkoutLoadingLiveData.value = true
        try {
            // The new checkout is published before the warning is thrown, so the totals update
            // even when the discount was dropped.
            publish(service.updateLines(id, request()))?.warning?.let { throw UserException(it, R.string.cart_update_error_discount) }
        } catch (exception: UserException) {
            throw exception
        } catch (exception: Exception) {
            checkoutUpdateErrorLiveEvent.value = exception.serverMessage()
        } finally {
            // Loading is cleared on every exit.
            checkoutLoadingLiveData.value = false
        }
    }
}

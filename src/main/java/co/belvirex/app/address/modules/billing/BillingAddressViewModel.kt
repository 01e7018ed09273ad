/*
 * Backs the checkout billing-address screen. At construction it uses whether a store is selected
 * to set the email check and the checkbox visibility, checks for a signed-in user, and picks the
 * address source. Both update paths write the billing address to the repository at once, then
 * refetch the checkout in viewModelScope and report success through the base class. saveAddress
 * first sends a non-blank email and stops with onError if that throws.
 */
package co.belvirex.app.address.modules.billing

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import co.belvirex.app.address.modules.base.BaseAddressViewModel
import co.belvirex.app.models.checkout.CheckoutAddress
import co.belvirex.app.utils.analytics.AnalyticsHelper
import co.belvirex.app.utils.analytics.AnalyticsInterface
import co.belvirex.app.utils.repositories.checkout.CheckoutRepository
import co.belvirex.app.utils.repositories.checkout.CheckoutRepositoryInterface
import co.belvirex.app.utils.repositories.storelocator.StoreLocatorRepository
import co.belvirex.app.utils.repositories.storelocator.StoreLocatorRepositoryInterface
import co.belvirex.utilities.LogInterface
import co.belvirex.utilities.Logger
import kotlinx.coroutines.launch

class BillingAddressViewModel(private val checkoutRepository: CheckoutRepositoryInterface = CheckoutRepository,
                              storeLocatorRepository: StoreLocatorRepositoryInterface = StoreLocatorRepository,
                              analyticsHelper: AnalyticsInterface = AnalyticsHelper.newInstance(),
                              logger: LogInterface = Logger) : BaseAddressViewModel(analytics = analyticsHelper, log = logger) {

    private val addressLiveData: LiveData<CheckoutAddress>
    
    /**
     * This is evaluated once at construction, so a store selected later does not change it.
     */
    val shouldShowCheckbox = !storeLocatorRepository.hasSelectedStore

    init {
        checkEmailField = storeLocatorRepository.hasSelectedStore
        checkForAuthenticatedUser()
        this.addressLiveData = getBillingAddress()
    }

    override fun getAddressLiveData(): LiveData<CheckoutAddress> {
        return addressLiveData
    }

    /**
     * The billing address is stored before the coroutine starts, so it stays in the repository
     * even when the email update below fails.
     */
    override fun saveAddress(address: CheckoutAddress) {
        checkoutRepository.updateBillingAddress(address)

        viewModelScope.launch {
            // Step 1: Handle email update (with exception handling)
            var emailError: Exception? = null
            // A null or blank email such as "  " skips both the loading indicator and the update.
            address.email?.takeIf { it.isNotBlank() }?.let { email ->
                showLoading()
                try {
                    checkoutRepository.updateEmail(email)
                } catch (e: Exception) {
                    // The exception is kept rather than rethrown so that onError can handle it
                    // below.
                    emailError = e
                }
            }

            emailError?.let {
                onError(it)
                // Returning here skips the checkout refetch and the success callback.
                return@launch
            }

            // Step 2: Fetch checkout
            checkoutRepository.fetchCheckout()

            // Step 3: Notify success of address update
            onUpdateAddressSuccess()
        }
    }

    fun makeBillingSameAsShipping() {
        // value is only the last shipping address emitted; if there is none, billing is left as it
        // was, yet the checkout is still refetched and success is still reported.
        val address = checkoutRepository.getShippingAddressLiveData().value
        if (address != null) {
            checkoutRepository.updateBillingAddress(address)
        }

        viewModelScope.launch {
            // Step 1: Fetch checkout
            checkoutRepository.fetchCheckout()

            // Step 2: Notify success of address update
            onUpdateAddressSuccess()
        }
    }

    private fun getBillingAddress(): LiveData<CheckoutAddress> {
        // This is decided once, in init, and does not follow later changes to the
        // billing-equals-shipping state.
        return if (checkoutRepository.isBillingEqualsShipping()) {
            // A fresh MutableLiveData has no value, so the form starts empty when billing already
            // equals shipping.
            MutableLiveData()
        } else {
            checkoutRepository.getBillingAddressLiveData()
        }
    }
}

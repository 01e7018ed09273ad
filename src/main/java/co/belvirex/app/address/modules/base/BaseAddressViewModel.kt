package co.belvirex.app.address.modules.base

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.belvirex.app.R
import co.belvirex.app.models.checkout.CheckoutAddress
import co.belvirex.app.utils.analytics.AnalyticsInterface
import co.belvirex.app.utils.helpers.SingleLiveEvent
import co.belvirex.app.utils.pokos.UserException
import co.belvirex.app.utils.repositories.resourcerepository.ResourceRepository
import co.belvirex.app.utils.repositories.user.UserRepository
import co.belvirex.app.utils.repositories.user.UserRepositoryInterface
import co.belvirex.utilities.LogInterface
import co.belvirex.utilities.Logger

/**
 * An address form (shipping or billing): its address, whether it asks for an email, and the
 * loading, error and success of saving it.
 */
abstract class BaseAddressViewModel(
    analytics: AnalyticsInterface,
    private val log: LogInterface,
    private val userRepository: UserRepositoryInterface = UserRepository
) : ViewModel() {
    /** Whether the form is one that may ask for an email. */
    protected var checkEmailField = false

    val showEmailFieldLiveData = MutableLiveData<Boolean>()
    val loadingLiveData = MutableLiveData(false)
    val errorLiveEvent = SingleLiveEvent<String?>()
    val addressUpdatedLiveEvent = SingleLiveEvent<Unit>()

    abstract fun getAddressLiveData(): LiveData<CheckoutAddress>

    abstract fun saveAddress(address: CheckoutAddress)

    /** A signed-in shopper's email is known, so only a guest is asked for it. */
    fun checkForAuthenticatedUser() {
        showEmailFieldLiveData.value = checkEmailField && !userRepository.isUserLoggedIn
    }

    fun showLoading() {
        loadingLiveData.value = true
    }

    fun onError(exception: Exception) {
        log.logError(Logger.getTAG(this), exception.message, exception)
        loadingLiveData.value = false
        errorLiveEvent.value = (exception as? UserException)?.message ?: ResourceRepository.getString(R.string.common_error_message_default)
    }

    fun onUpdateAddressSuccess() {
        loadingLiveData.value = false
        addressUpdatedLiveEvent.call()
    }
}

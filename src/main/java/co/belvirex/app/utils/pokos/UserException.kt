package co.belvirex.app.utils.pokos

import androidx.annotation.StringRes
import co.belvirex.app.R
import co.belvirex.app.utils.repositories.resourcerepository.ResourceRepositoryInterface

/**
 * An error to show the user: the server's message, else the text of [errorRes].
 */
class UserException(message: String?, @param:StringRes val errorRes: Int = R.string.common_error_generic_gift_card) : Exception(message) {
    fun errorMessage(resourceRepository: ResourceRepositoryInterface, @StringRes defaultErrorRes: Int = errorRes): String? =
        message ?: resourceRepository.getString(defaultErrorRes)
}

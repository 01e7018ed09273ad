package co.belvirex.app.utils.repositories.user

import co.belvirex.app.utils.helpers.PreferencesHelper

interface UserRepositoryInterface {
    val isUserLoggedIn: Boolean
}

object UserRepository : UserRepositoryInterface {
    /** Signed in while a customer token is stored, expired or not. */
    override val isUserLoggedIn: Boolean
        get() = PreferencesHelper.getInstance().getUserToken() != null
}

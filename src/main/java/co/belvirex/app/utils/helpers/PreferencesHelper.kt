/*
 * Stores the first-launch flag, the launch source and the customer's token in one private
 * SharedPreferences file. Writes use apply, so they are saved in the background and the calls
 * return at once. getInstance builds a new helper over the application context on each call, and
 * every helper uses the same file.
 */
package co.belvirex.app.utils.helpers

import android.content.Context
import co.belvirex.app.BelvirexBaseApplication
import co.belvirex.app.analytics.helpers.AppLauncherSource
import co.belvirex.app.models.user.UserToken

interface PreferencesHelperInterface {
    fun setFirstLaunch(value: Boolean)

    /** True until the first launch has been routed. */
    fun isFirstLaunch(): Boolean

    fun setAppLauncherSourceType(source: AppLauncherSource)

    /** The signed-in customer's token; null for a guest. */
    fun getUserToken(): UserToken?
}

/**
 * The app's stored preferences.
 */
class PreferencesHelper(context: Context) : PreferencesHelperInterface {
    private val preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    override fun setFirstLaunch(value: Boolean) {
        preferences.edit().putBoolean(FIRST_LAUNCH, value).apply()
    }

    /**
     * Defaults to true, so a fresh install counts as a first launch until setFirstLaunch(false) is
     * stored.
     */
    override fun isFirstLaunch(): Boolean = preferences.getBoolean(FIRST_LAUNCH, true)

    override fun setAppLauncherSourceType(source: AppLauncherSource) {
        preferences.edit().putString(APP_LAUNCHER_SOURCE, source.name).apply()
    }

    override fun getUserToken(): UserToken? = preferences.getString(USER_TOKEN, null)?.let {
        // Only a stored token yields a UserToken; its expiry falls back to 0 when the expiry key
        // is missing.
        UserToken(it, preferences.getLong(USER_TOKEN_EXPIRES_AT, 0))
    }

    companion object {
        const val NAME = "belvirex_preferences"
        const val APP_LAUNCHER_SOURCE = "app_launcher_source"
        const val USER_TOKEN = "user_token"
        const val SELECTED_CURRENCY = "selected_currency"
        const val USER_TOKEN_EXPIRES_AT = "user_token_expires_at"
        private const val FIRST_LAUNCH = "first_launch"

        fun getInstance(): PreferencesHelperInterface = PreferencesHelper(BelvirexBaseApplication.instance)
    }
}

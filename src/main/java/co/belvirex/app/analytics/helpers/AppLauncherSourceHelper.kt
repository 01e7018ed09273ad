package co.belvirex.app.analytics.helpers

import android.content.Intent

enum class AppLauncherSource {
    DEEP_LINK,
    PUSH_NOTIFICATION,
    DIRECT
}

interface AppLauncherSourceHelperInterface {
    fun getSource(intent: Intent, isDeepLink: Boolean): AppLauncherSource
}

/**
 * How the app was opened: a deep link wins over a push notification (an intent with a
 * notification_id), anything else is a direct launch.
 */
object AppLauncherSourceHelper : AppLauncherSourceHelperInterface {
    override fun getSource(intent: Intent, isDeepLink: Boolean): AppLauncherSource = when {
        isDeepLink -> AppLauncherSource.DEEP_LINK
        intent.hasExtra("notification_id") -> AppLauncherSource.PUSH_NOTIFICATION
        else -> AppLauncherSource.DIRECT
    }
}

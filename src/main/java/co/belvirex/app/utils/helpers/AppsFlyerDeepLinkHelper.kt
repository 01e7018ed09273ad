package co.belvirex.app.utils.helpers

import android.app.Activity
import co.belvirex.app.models.ResolvedDeepLink
import com.appsflyer.AppsFlyerLib

/**
 * Starts AppsFlyer and keeps the deep link it resolves until the splash consumes it, once.
 */
object AppsFlyerDeepLinkHelper {
    private var resolvedDeepLink: ResolvedDeepLink? = null

    fun onApplicationCreate(activity: Activity, devKey: String) {
        AppsFlyerLib.getInstance().init(devKey, activity.applicationContext).apply {
            subscribeForDeepLink { deepLinkValue -> resolvedDeepLink = ResolvedDeepLink.fromPath(deepLinkValue) }
            start(activity)
        }
    }

    fun hasResolvedDeepLink(): Boolean = resolvedDeepLink != null

    fun consumeResolvedDeepLink(): ResolvedDeepLink? = resolvedDeepLink.also { resolvedDeepLink = null }
}

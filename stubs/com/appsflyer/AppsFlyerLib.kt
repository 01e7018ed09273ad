// Stand-in for the AppsFlyer attribution SDK, with only what AppsFlyerDeepLinkHelper calls. start() reads
// the link that launched the activity: a OneLink (a host under onelink.me) hands its deep_link_value to
// the subscribed listener, as the SDK does once it has resolved the link.
package com.appsflyer

import android.app.Activity
import android.content.Context

class AppsFlyerLib private constructor() {
    private var deepLinkListener: ((String) -> Unit)? = null

    fun init(devKey: String, context: Context): AppsFlyerLib = this

    fun subscribeForDeepLink(listener: (deepLinkValue: String) -> Unit) {
        deepLinkListener = listener
    }

    fun start(activity: Activity) {
        val link = activity.intent?.data ?: return
        if (link.host?.endsWith("onelink.me") == true) {
            link.getQueryParameter("deep_link_value")?.let { deepLinkListener?.invoke(it) }
        }
    }

    companion object {
        private val instance = AppsFlyerLib()

        @JvmStatic
        fun getInstance(): AppsFlyerLib = instance
    }
}

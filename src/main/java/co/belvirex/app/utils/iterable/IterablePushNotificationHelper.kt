package co.belvirex.app.utils.iterable

import android.content.Intent
import co.belvirex.app.BelvirexBaseApplication
import co.belvirex.app.utils.helpers.BuildConfigUtil
import com.iterable.iterableapi.IterableApi

/**
 * Iterable push: set up at app start when the build has an API key, and supplying the intent of the
 * notification the user opened.
 */
class IterablePushNotificationHelper {

    /**
     * On when set up at app start (so it holds before the configuration is loaded) and the user
     * opened one of its pushes, whose intent then stands in for the launch intent.
     */
    fun isIterableEnabled(): Boolean = IterableApi.getInstance()?.payloadData != null

    /**
     * An intent carrying the opened notification's payload as extras (none when no push was opened).
     */
    fun provideIterableIntent(): Intent = Intent().apply {
        IterableApi.getInstance()?.payloadData?.let { putExtras(it) }
    }

    companion object {
        private var instance: IterablePushNotificationHelper? = null

        fun init() {
            val apiKey = BuildConfigUtil().iterableApiKey
            if (apiKey.isNotBlank()) {
                IterableApi.initialize(BelvirexBaseApplication.instance, apiKey)
                instance = IterablePushNotificationHelper()
            }
        }

        /** Null when Iterable was not set up. */
        fun getInstance(): IterablePushNotificationHelper? = instance
    }
}

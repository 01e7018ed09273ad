package co.belvirex.app.utils.helpers

import android.content.pm.PackageManager
import android.os.Bundle
import co.belvirex.app.BelvirexBaseApplication
import co.belvirex.app.main.BuildConfig

/**
 * Build-time settings: the build constants and the keys and addresses the manifest gives as
 * meta-data. Read on use, so it can be built before the application is created.
 */
class BuildConfigUtil {
    private val metaData: Bundle by lazy {
        BelvirexBaseApplication.instance.run {
            packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData ?: Bundle()
        }
    }

    private fun metaData(key: String): String = metaData.getString("co.belvirex.app.$key").orEmpty()

    val applicationId: String = BuildConfig.APPLICATION_ID

    /** Where the app's backend answers. */
    val backendUrl: String
        get() = metaData("BACKEND_URL")

    /** Where the shop's Storefront API answers. */
    val storefrontUrl: String
        get() = metaData("STOREFRONT_URL")

    /** The scheme of the app's own deep links, such as belvirex://product/42. */
    val deepLinkScheme: String
        get() = metaData("DEEP_LINK_SCHEME")

    val appsFlyerDevKey: String
        get() = metaData("APPSFLYER_DEV_KEY")

    val iterableApiKey: String
        get() = metaData("ITERABLE_API_KEY")

    val sailthruAppKey: String
        get() = metaData("SAILTHRU_APP_KEY")

    /** On when the build has a dev key, so it holds before the configuration is loaded. */
    val isAppsFlyerEnabled: Boolean
        get() = appsFlyerDevKey.isNotBlank()
}

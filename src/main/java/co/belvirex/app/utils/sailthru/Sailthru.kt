package co.belvirex.app.utils.sailthru

import co.belvirex.app.BelvirexBaseApplication
import co.belvirex.app.utils.helpers.BuildConfigUtil
import com.sailthru.mobile.sdk.SailthruMobile

/**
 * Starts the Sailthru marketing SDK when the build has an app key.
 */
object Sailthru {
    fun init() {
        val appKey = BuildConfigUtil().sailthruAppKey
        if (appKey.isNotBlank()) {
            SailthruMobile().startEngine(BelvirexBaseApplication.instance, appKey)
        }
    }
}

package co.belvirex.commondomain.app

import co.belvirex.commondomain.settings.Settings
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * What start-up loads for the current app.
 */
data class AppConfiguration(
    @Expose
    @SerializedName("app")
    val app: App? = null,
    @Expose
    @SerializedName("settings")
    val settings: Settings? = null,
    @Expose
    @SerializedName("integrations")
    val integrations: Integrations? = null,
    @Expose
    @SerializedName("access")
    val access: Access? = null
)

/*
 * Feature flags read from JSON by Gson, where each property is bound to a hyphenated key through
 * @SerializedName and has its own default.
 */
package co.belvirex.commondomain.app

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Access(

    @SerializedName("insights-tracker")
    @Expose
    val insightsTracker : Boolean = false,

    @SerializedName("custom-blocks-beta")
    @Expose
    val customBlocksBeta : Boolean? = null,

    @SerializedName("DEV_Only-badging")
    @Expose
    val badgingDev : Boolean = false,

    @SerializedName("attentive-QA-only")
    @Expose
    val attentiveQaOnly : Boolean = true

)

package co.belvirex.app.utils.repositories.appswitch

import co.belvirex.app.utils.helpers.BuildConfigUtil

object AppSwitchRepository {
    /**
     * The id of the app this build is for: the part of the application id after "id_".
     */
    fun getCurrentAppId(): String = BuildConfigUtil().applicationId.substringAfterLast("id_")
}

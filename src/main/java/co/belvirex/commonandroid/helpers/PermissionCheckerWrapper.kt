/*
 * Checks at run time whether the activity holds a given permission.
 */
package co.belvirex.commonandroid.helpers

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import co.belvirex.commonandroid.sealeds.Permission

class PermissionCheckerWrapper(private val activity: Activity) {
    /**
     * Any result other than PERMISSION_GRANTED reads as false.
     */
    fun isPermissionAllowed(permission: Permission): Boolean =
        ContextCompat.checkSelfPermission(activity, permission.type) == PackageManager.PERMISSION_GRANTED
}

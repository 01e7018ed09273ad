/*
 * Wraps runtime permission strings in singletons, and the companion picks the right one for the
 * device's API level.
 */
package co.belvirex.commonandroid.sealeds

import android.Manifest
import android.os.Build

sealed class Permission(val type: String) {
    object Camera: Permission(Manifest.permission.CAMERA)
    object Storage: Permission(Manifest.permission.READ_EXTERNAL_STORAGE)
    object Image : Permission(Manifest.permission.READ_MEDIA_IMAGES)
    object RecordAudio: Permission(Manifest.permission.RECORD_AUDIO)
    object ReadContacts: Permission(Manifest.permission.READ_CONTACTS)
    object Notifications: Permission(Manifest.permission.POST_NOTIFICATIONS)

    companion object {
        /**
         * Evaluated once, when the companion object first initializes.
         */
        private val isAPI33OrHigher = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU

        /**
         * On API 33 or higher this is READ_MEDIA_IMAGES; on API 32 and lower it is
         * READ_EXTERNAL_STORAGE.
         */
        val imagePermission: Permission = if (isAPI33OrHigher) Image else Storage
        /**
         * Null below API 33.
         */
        val notificationsPermission: Permission? = if (isAPI33OrHigher) Notifications else null
    }
}

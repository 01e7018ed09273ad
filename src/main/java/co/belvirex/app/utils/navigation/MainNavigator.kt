package co.belvirex.app.utils.navigation

import android.app.Activity
import android.content.Intent

/**
 * The main screen belongs to another part of the app and is reached by class name.
 */
object MainNavigator {
    private const val MAIN_ACTIVITY = "co.belvirex.app.main.MainActivity"

    /**
     * Each entry of [data] becomes a text extra.
     */
    fun openMain(activity: Activity, data: HashMap<String, String>) {
        activity.startActivity(
            Intent().setClassName(activity.packageName, MAIN_ACTIVITY).apply { data.forEach { (key, value) -> putExtra(key, value) } }
        )
    }
}

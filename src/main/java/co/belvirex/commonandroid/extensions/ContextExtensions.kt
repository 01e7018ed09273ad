/*
 * Extension helpers on Context that read the app label, resolve colors and drawables through
 * ContextCompat, inflate layouts, detect a spoken-feedback screen reader and start an activity
 * from an ActivityResult. Each helper works on its own, with no shared state or call order.
 */
package co.belvirex.commonandroid.extensions

import android.accessibilityservice.AccessibilityServiceInfo
import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import androidx.activity.result.ActivityResult
import androidx.core.content.ContextCompat

val Context.applicationName: String
    get() {
        // A labelRes of 0 means the label has no string resource, so the raw nonLocalizedLabel is
        // used instead.
        return if (labelRes == 0) {
            applicationInfo.nonLocalizedLabel.toString()
        } else {
            getString(labelRes)
        }
    }

val Context.labelRes: Int
    get() = applicationInfo.labelRes

/**
 * Any Context that is not an Activity, such as the application context, reports false.
 */
fun Context.isDestroyedActivity(): Boolean = (this as? Activity)?.isDestroyed ?: false

fun Context.getCompatColor(colorRes: Int): Int = ContextCompat.getColor(this, colorRes)

val Context.layoutInflater: LayoutInflater
    get() {
        return getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

fun Context.inflate(res: Int): View {
    // With a null root, the layout's root layout params are ignored and the view is not attached
    // anywhere.
    return layoutInflater.inflate(res, null)
}

fun Context.inflate(res: Int, root: ViewGroup, attachToRoot: Boolean): View {
    return LayoutInflater.from(this).inflate(res, root, attachToRoot)
}

fun Context.getCompatDrawable(drawableRes: Int): Drawable? = ContextCompat.getDrawable(this, drawableRes)

/**
 * Returns true only when accessibility is on and at least one spoken-feedback service is enabled;
 * a missing AccessibilityManager gives false.
 */
fun Context.isScreenReaderEnabled(): Boolean = (getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager)?.run {
    isEnabled && getEnabledAccessibilityServiceList(
        AccessibilityServiceInfo.FEEDBACK_SPOKEN
    ).isNotEmpty()
} ?: false

/**
 * On RESULT_OK the result's Intent is launched; any other result code does nothing and returns
 * Unit.
 */
fun Context.getActivityResult(result: ActivityResult) = if (result.resultCode == Activity.RESULT_OK) startActivity(result.data) else Unit

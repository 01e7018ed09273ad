package co.belvirex.commonandroid.extensions.view

import android.os.SystemClock
import android.view.View

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.setVisible(visible: Boolean) = if (visible) visible() else gone()

/**
 * A click listener that ignores taps coming within [SAFE_CLICK_INTERVAL_MS] of the last one it took,
 * so a double tap does not act twice.
 */
fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit) {
    var lastClick = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (lastClick == 0L || now - lastClick >= SAFE_CLICK_INTERVAL_MS) {
            lastClick = now
            onSafeClick(it)
        }
    }
}

private const val SAFE_CLICK_INTERVAL_MS = 600L

/**
 * The view with this id below this one; a missing one is reported by its id name, as view bindings do.
 */
fun <T : View> View.requireChild(id: Int): T =
    findViewById(id) ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))

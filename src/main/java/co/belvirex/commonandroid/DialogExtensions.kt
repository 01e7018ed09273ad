package co.belvirex.commonandroid

import android.app.Dialog
import android.view.ViewGroup

/**
 * Makes the dialog [percentage] percent of the screen's width, as tall as its content.
 */
fun Dialog.setWidthPercent(percentage: Int) {
    window?.setLayout(context.resources.displayMetrics.widthPixels * percentage / 100, ViewGroup.LayoutParams.WRAP_CONTENT)
}

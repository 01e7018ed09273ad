/*
 * Shows one-off alert dialogs with a single OK button that only dismisses them; the error dialog
 * takes a string resource, and the alert takes a title and message text.
 */
package co.belvirex.app.utils.helpers

import android.content.Context
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

object DialogHelper {
    fun showErrorDialog(context: Context, @StringRes messageRes: Int) {
        AlertDialog.Builder(context).setMessage(messageRes).setPositiveButton(android.R.string.ok, null).show()
    }

    fun showAlertDialog(context: Context, title: String, message: String) {
        AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show()
    }
}

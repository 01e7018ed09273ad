package co.belvirex.app.utils.helpers

import android.content.Context
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

object DialogHelper {
    fun showErrorDialog(context: Context, @StringRes messageRes: Int) {
        AlertDialog.Builder(context).setMessage(messageRes).setPositiveButton(android.R.string.ok, null).show()
    }
}

package co.belvirex.app.search.models

import androidx.annotation.StringRes

/**
 * How the products screen shows an error, and its text.
 */
sealed class ErrorType(@StringRes val messageRes: Int) {
    class Snackbar(@StringRes messageRes: Int) : ErrorType(messageRes)
    class Dialog(@StringRes messageRes: Int) : ErrorType(messageRes)
}

/*
 * Sealed errors of asynchronous work; its single case carries the caller's message.
 */
package co.belvirex.app.utils.sealeds.exceptions

sealed class AsyncException(message: String) : Exception(message) {
    class NullDataException(message: String) : AsyncException(message)
}

/*
 * Sealed feature errors; the only case reports an invalid search, with a fixed message.
 */
package co.belvirex.app.utils.sealeds.exceptions

sealed class FeatureException(message: String) : Exception(message) {
    class InvalidSearchException : FeatureException("Invalid search")
}

/*
 * Sealed errors for checkout creation, each with a log tag. The three queue cases log under
 * Checkout Queue; the others keep the default Checkout Creation.
 */
package co.belvirex.app.utils.sealeds.exceptions

/**
 * Why creating a checkout failed; [tag] is what the error is logged under.
 */
sealed class CheckoutCreationException(message: String?, val tag: String = "Checkout Creation") : Exception(message) {
    class CheckoutThrottleTimedOut : CheckoutCreationException("The checkout queue timed out", "Checkout Queue")
    class CheckoutThrottleQueueFailure : CheckoutCreationException("The checkout queue failed", "Checkout Queue")
    class CheckoutThrottleQueueTokenNotFound : CheckoutCreationException("The checkout queue lost its token", "Checkout Queue")
    /**
     * Its message is the cause's message, which is null if the cause has none.
     */
    class NetworkUnreachableException(cause: Throwable) : CheckoutCreationException(cause.message)
    class GenericException(message: String?) : CheckoutCreationException(message)
}

/*
 * The logging contract: errors and warnings, each under a tag.
 */
package co.belvirex.utilities

interface LogInterface {
    fun logError(tag: String, message: String?, throwable: Throwable? = null)

    fun logWarning(tag: String, message: String)
}

package co.belvirex.utilities

import android.util.Log

object Logger : LogInterface {
    /**
     * The simple class name of the caller, which Android shows as the log tag.
     */
    fun getTAG(any: Any): String = any.javaClass.simpleName

    override fun logError(tag: String, message: String?, throwable: Throwable?) {
        Log.e(tag, message.orEmpty(), throwable)
    }

    override fun logWarning(tag: String, message: String) {
        Log.w(tag, message)
    }
}

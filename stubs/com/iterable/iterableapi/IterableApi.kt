// Stand-in for the Iterable push SDK, with only what IterablePushNotificationHelper calls. payloadData is
// the payload of the last push the user opened; openPush() plays that tap (there is no device here).
package com.iterable.iterableapi

import android.content.Context
import android.os.Bundle

class IterableApi private constructor(val apiKey: String) {
    var payloadData: Bundle? = null
        private set

    fun openPush(payload: Bundle) {
        payloadData = payload
    }

    companion object {
        private var instance: IterableApi? = null

        @JvmStatic
        fun initialize(context: Context, apiKey: String) {
            instance = IterableApi(apiKey)
        }

        /** Null until initialize() ran. */
        @JvmStatic
        fun getInstance(): IterableApi? = instance
    }
}

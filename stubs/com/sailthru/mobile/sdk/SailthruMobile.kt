// Stand-in for the Sailthru Mobile marketing SDK, with only what the app's Sailthru wrapper calls: it
// keeps the app key it was started with.
package com.sailthru.mobile.sdk

import android.content.Context

class SailthruMobile {
    fun startEngine(context: Context, appKey: String) {
        startedAppKey = appKey
    }

    companion object {
        var startedAppKey: String? = null
            private set
    }
}

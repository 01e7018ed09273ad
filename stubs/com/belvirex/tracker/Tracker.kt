// Stand-in for the analytics tracker (not served): it records and logs the events the app hands it.
package com.belvirex.tracker

import android.util.Log
import java.util.Collections

object Tracker {
    /** Every event tracked, with its properties, in order. */
    val events: MutableList<Pair<String, Map<String, Any?>>> = Collections.synchronizedList(mutableListOf())

    fun track(event: String, properties: Map<String, Any?> = emptyMap()) {
        events.add(event to properties)
        Log.i("Tracker", "$event $properties")
    }
}

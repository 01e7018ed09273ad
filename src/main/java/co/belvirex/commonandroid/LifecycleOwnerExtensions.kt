package co.belvirex.commonandroid

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData

/**
 * Observes the LiveData of the pair for as long as this owner lives, handing each value to its handler.
 */
fun <T> LifecycleOwner.setupObserver(pair: Pair<LiveData<T>, (T) -> Unit>) {
    pair.first.observe(this) { pair.second(it) }
}

/**
 * Like setupObserver, for events whose value does not matter.
 */
fun <T> LifecycleOwner.setupSingleEventObserver(pair: Pair<LiveData<T>, () -> Unit>) {
    pair.first.observe(this) { pair.second() }
}

package co.belvirex.app.utils.helpers.countdowntimer

import java.time.Duration
import java.time.Instant

/**
 * The time left until a product launches, as of the last calculation.
 */
class CountdownTimerStateHolder {
    var remainingTime: Duration = Duration.ZERO
        private set

    /** Zero once [endDate] has passed. */
    fun calculateRemainingTime(endDate: Instant) {
        remainingTime = Duration.between(Instant.now(), endDate).coerceAtLeast(Duration.ZERO)
    }
}

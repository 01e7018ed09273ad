package co.belvirex.app

import android.os.Looper
import androidx.lifecycle.LiveData
import co.belvirex.app.utils.helpers.PreferencesHelper
import co.belvirex.app.utils.repositories.appstartup.AppStartUpRepository
import co.belvirex.app.utils.repositories.cart.CartRepository
import co.belvirex.app.utils.repositories.checkout.CheckoutRepository
import co.belvirex.standin.StandInServer
import com.google.gson.JsonObject
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

const val APP_ID = "53eYsDVuzC"

/**
 * Runs the main looper, its clock going on 10 ms a turn, until [condition] holds (network answers
 * arrive on other threads).
 */
fun idleUntil(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        Thread.sleep(5)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
    }
}

/** The stand-in server's data of the test app. */
val appData: JsonObject
    get() = StandInServer.apps.getAsJsonObject(APP_ID)

fun setIntegration(name: String, on: Boolean) =
    appData.getAsJsonObject("configuration").getAsJsonObject("integrations").addProperty(name, on)

/** The value once it meets [condition]. */
fun <T> LiveData<T>.await(condition: (T) -> Boolean = { true }): T {
    idleUntil { value?.let(condition) == true }
    return value!!
}

/** Starts the stand-in server and loads the app's configuration from it. */
fun startServerAndConfiguration() {
    StandInServer.start()
    runBlocking { AppStartUpRepository().initialize(this, null) }
}

/** Empties the cart and forgets its checkout. */
fun emptyCart() = runBlocking {
    CartRepository.productsLiveData.value!!.forEach { CartRepository.removeItem(it) }
    CheckoutRepository.clear()
}

/** Signs in the stand-in shop's customer with this token (expired when [expiresIn] is negative). */
fun signIn(token: String, expiresIn: Long = 3_600_000) {
    BelvirexBaseApplication.instance.getSharedPreferences(PreferencesHelper.NAME, 0).edit()
        .putString(PreferencesHelper.USER_TOKEN, token)
        .putLong(PreferencesHelper.USER_TOKEN_EXPIRES_AT, System.currentTimeMillis() + expiresIn).commit()
}

package co.belvirex.app

import android.os.Looper
import co.belvirex.standin.StandInServer
import com.google.gson.JsonObject
import org.robolectric.Shadows.shadowOf

const val APP_ID = "53eYsDVuzC"

/** Runs the main looper until [condition] holds (network answers arrive on other threads). */
fun idleUntil(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        Thread.sleep(5)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** The stand-in server's data of the test app. */
val appData: JsonObject
    get() = StandInServer.apps.getAsJsonObject(APP_ID)

fun setIntegration(name: String, on: Boolean) =
    appData.getAsJsonObject("configuration").getAsJsonObject("integrations").addProperty(name, on)

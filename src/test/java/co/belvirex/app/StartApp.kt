package co.belvirex.app

import android.content.Intent
import android.net.Uri
import co.belvirex.app.modules.splash.SplashActivity
import co.belvirex.app.utils.helpers.PreferencesHelper
import co.belvirex.standin.StandInServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The app's start (README): the stand-in server, the application, then SplashActivity launched with the
 * intent given by -Dstart.uri (a deep link) and -Dstart.extras (key=value,...); prints where it routed.
 * -Dstart.returning=true starts as a returning user (not the first launch).
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        StandInServer.start()
        if (System.getProperty("start.returning") == "true") PreferencesHelper.getInstance().setFirstLaunch(false)
        val intent = Intent(Intent.ACTION_MAIN)
        System.getProperty("start.uri")?.takeIf { it.isNotBlank() }?.let { intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(it)) }
        System.getProperty("start.extras").orEmpty().split(',').filter { '=' in it }.forEach {
            val (key, value) = it.split('=', limit = 2)
            // the splash reads this flag as a Boolean, every other extra as text
            if (key == "isAppReloadingCurrencyChanged") intent.putExtra(key, value.toBoolean()) else intent.putExtra(key, value)
        }

        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        idleUntil { splash.isFinishing || ShadowToast.getLatestToast() != null }

        val started = shadowOf(splash).nextStartedActivity
        println(
            if (started == null) "Splash routed nowhere" + (ShadowToast.getTextOfLatestToast()?.let { "; toast: $it" } ?: "")
            else "Splash routed to ${started.component?.className}" +
                started.extras?.keySet().orEmpty().joinToString("") { "\n  extra $it = ${started.extras?.get(it)}" }
        )
        StandInServer.stop()
    }
}

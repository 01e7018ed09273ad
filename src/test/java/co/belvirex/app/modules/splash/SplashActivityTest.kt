/*
 * Launches SplashActivity under Robolectric with various intents and checks where it routes, what
 * it records and which start-up requests it makes. setUp starts the server, resets
 * BelvirexConfiguration and consumes any pending resolved deep link. launch waits until the
 * activity finishes or shows a toast. routeOf reduces the started intent to its short class name
 * and its extras as strings.
 */
package co.belvirex.app.modules.splash

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import co.belvirex.app.APP_ID
import co.belvirex.app.R
import co.belvirex.app.appData
import co.belvirex.app.idleUntil
import co.belvirex.app.setIntegration
import co.belvirex.app.utils.helpers.AppsFlyerDeepLinkHelper
import co.belvirex.app.utils.helpers.PreferencesHelper
import co.belvirex.app.utils.network.ApiClient
import co.belvirex.app.utils.repositories.algoliainitializer.AlgoliaInitializerRepository
import co.belvirex.app.utils.repositories.appswitch.AppSwitchRepository
import co.belvirex.app.utils.repositories.subscriptions.SubscriptionProductsRepository
import co.belvirex.commondomain.app.AppConfiguration
import co.belvirex.commondomain.global.BelvirexConfiguration
import co.belvirex.commondomain.productbadges.network.ProductBadgingService
import co.belvirex.standin.StandInServer
import com.iterable.iterableapi.IterableApi
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        StandInServer.start()
        BelvirexConfiguration.update(AppConfiguration())
        AppsFlyerDeepLinkHelper.consumeResolvedDeepLink()
    }

    @After
    fun tearDown() = StandInServer.stop()

    private fun launch(intent: Intent = Intent()): ActivityController<SplashActivity> =
        Robolectric.buildActivity(SplashActivity::class.java, intent).setup().also { controller ->
            idleUntil { controller.get().isFinishing || ShadowToast.getLatestToast() != null }
        }

    private fun route(intent: Intent = Intent()) = routeOf(launch(intent))

    /** Where the splash routed: the started screen's class and its extras. */
    private fun routeOf(controller: ActivityController<SplashActivity>): Pair<String?, Map<String, Any?>> {
        // With no started activity this is null, and the route becomes null with an empty map.
        val started = shadowOf(controller.get()).nextStartedActivity
        val extras = started?.extras
        return started?.component?.className?.substringAfterLast('.') to
            extras?.keySet().orEmpty().associateWith { extras?.get(it)?.toString() }
    }

    @Test
    fun routesByPriority() {
        assertEquals("OnboardingActivity" to mapOf("showCart" to "true"), route(Intent().putExtra("showCart", "true")))
        // The same intent routes to onboarding first and to MainActivity on the second launch, so
        // first-launch state carries over between launches.
        assertEquals("MainActivity" to mapOf("showCart" to "true"), route(Intent().putExtra("showCart", "true")))

        val productIntent = Intent().putExtra("product_id", "11").putExtra("variant_id", "12").putExtra("collection_id", "13")
        val controller = launch(productIntent)
        assertEquals(
            "ProductDetailsActivity" to mapOf("productId" to "11", "variantId" to null, "viewSource" to "push_notification_direct"),
            routeOf(controller)
        )
        // The splash clears its own extras after routing.
        assertNull(controller.get().intent.extras)

        // Without a product id, variantId carries the variant.
        assertEquals("12", route(Intent().putExtra("variant_id", "12")).second["variantId"])
        assertEquals(
            "ProductsListActivity" to mapOf("collectionRawId" to "13", "source" to "push_notification_direct"),
            route(Intent().putExtra("collection_id", "13"))
        )
        // A collection deep link routes the same way as a collection_id extra.
        assertEquals("13", route(Intent(Intent.ACTION_VIEW, Uri.parse("belvirex://collection/13"))).second["collectionRawId"])
        // A blank collection id starts nothing.
        assertEquals(null to emptyMap<String, Any?>(), route(Intent().putExtra("collection_id", " ")))
    }

    @Test
    fun followsAppsFlyerDeepLinkOnlyWhenEnabled() {
        // Marks start-up as not the first, so routing reaches MainActivity rather than onboarding.
        PreferencesHelper.getInstance().setFirstLaunch(false)
        val oneLink = Intent(Intent.ACTION_VIEW, Uri.parse("https://belvirex.onelink.me/a1?deep_link_value=product/42"))

        // The link's deep_link_value product/42 becomes a product_id extra.
        assertEquals("MainActivity" to mapOf("product_id" to "42"), route(oneLink))

        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData
            .remove("co.belvirex.app.APPSFLYER_DEV_KEY")
        // Without the dev key in the manifest metadata the link is not followed, and MainActivity
        // starts with no extras.
        assertEquals("MainActivity" to emptyMap<String, Any?>(), route(oneLink))
    }

    @Test
    fun usesIterableIntentWhenIterableIsOn() {
        IterableApi.getInstance()!!.openPush(Bundle().apply { putString("product_id", "77") })

        // The product from the pushed bundle wins over the collection_id extra.
        assertEquals("77", route(Intent().putExtra("collection_id", "13")).second["productId"])
    }

    @Test
    fun recordsLaunchSourceAndReportsOpenedNotification() {
        val preferences = app.getSharedPreferences(PreferencesHelper.NAME, 0)
        val deepLink = Uri.parse("belvirex://product/5")
        val controller = launch(Intent(Intent.ACTION_VIEW, deepLink))
        // A launch with VIEW data is recorded as a deep link.
        assertEquals("DEEP_LINK", preferences.getString(PreferencesHelper.APP_LAUNCHER_SOURCE, null))

        controller.newIntent(Intent().putExtra("notification_id", "n1"))
        assertEquals("PUSH_NOTIFICATION", preferences.getString(PreferencesHelper.APP_LAUNCHER_SOURCE, null))
        // The new intent changes the recorded source, but the activity's intent still holds the
        // first deep link.
        assertEquals(deepLink, controller.get().intent.data)

        launch(Intent().putExtra("notification_id", "n2"))
        // A notification id makes the splash report the notification as opened.
        idleUntil { "POST /apps/$APP_ID/notifications/n2/opened" in StandInServer.requests }
    }

    @Test
    fun retriesStartUpThenShowsNoInternet() {
        appData.remove("configuration")
        launch()
        // Configuration is requested four times before the no-internet toast.
        assertEquals(4, StandInServer.requests.count { it == "GET /apps/$APP_ID/configuration" })
        assertEquals(app.getString(R.string.common_error_no_internet), ShadowToast.getTextOfLatestToast())

        // Cleared so that the next assertion sees only the second launch's toast.
        ShadowToast.reset()
        StandInServer.stop()
        launch()
        assertEquals(app.getString(R.string.common_error_no_internet), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun currencyChangeReloadSkipsStartUp() {
        StandInServer.stop()
        assertEquals("MainActivity" to emptyMap<String, Any?>(), route(Intent().putExtra("isAppReloadingCurrencyChanged", true)))
        // A currency reload goes to MainActivity without start-up, so no toast appears even
        // offline.
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun initialisesAlgoliaAndSubscriptionsOnlyWhenEnabled() {
        route()
        assertTrue("GET /apps/$APP_ID/algolia" in StandInServer.requests)
        assertEquals("samplestore_products", AlgoliaInitializerRepository.settings?.indexName)
        // By default the search settings are fetched and subscription products are not.
        assertFalse("GET /apps/$APP_ID/subscriptions/products" in StandInServer.requests)

        setIntegration("algolia", false)
        setIntegration("subscriptions", true)
        // Clearing the log makes the absence check cover only the second launch.
        StandInServer.requests.clear()
        route()
        assertEquals(setOf("7001", "7002"), SubscriptionProductsRepository.productIds)
        assertFalse("GET /apps/$APP_ID/algolia" in StandInServer.requests)
    }

    @Test
    fun fetchesConsumerProductBadges() {
        val badges = runBlocking {
            // Calls the badge service directly with the current app id, without launching the
            // splash.
            ApiClient.create(ProductBadgingService::class.java).getConsumerBadges(AppSwitchRepository.getCurrentAppId())
        }.badges

        assertEquals(listOf("badge-new", "badge-sale"), badges.map { it.id })
        assertTrue(badges.first().tags.contains("new"))
    }
}

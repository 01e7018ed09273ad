/*
 * Launch screen that routes the user to whichever screen SplashViewModel chooses. onCreate starts
 * AppsFlyer deep-link handling when the build enables it, binds the view model's single events to
 * handlers, and may swap the launch intent for one from the Iterable push helper before passing it
 * to viewModel.init. onNewIntent passes later intents to the view model as well. Every navigation
 * handler finishes this activity after opening its destination. The no-internet event only logs
 * and shows a toast, so the splash stays open.
 */
package co.belvirex.app.modules.splash

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import co.belvirex.app.R
import co.belvirex.app.utils.helpers.AppsFlyerDeepLinkHelper
import co.belvirex.app.utils.helpers.BuildConfigUtil
import co.belvirex.app.utils.iterable.IterablePushNotificationHelper
import co.belvirex.app.utils.navigation.MainNavigator
import co.belvirex.app.utils.navigation.ProductDetailsNavigator
import co.belvirex.app.utils.navigation.ProductsListNavigator
import co.belvirex.commonandroid.setupObserver
import co.belvirex.utilities.Logger
import co.belvirex.utilities.enums.AddressableActivities
import com.belvirex.tracker.events.CollectionViewSource
import com.belvirex.tracker.events.ProductViewSource

class SplashActivity : AppCompatActivity() {

    private val viewModel: SplashViewModel by lazy { ViewModelProvider(this).get(SplashViewModel::class.java) }

    private val buildConfig = BuildConfigUtil()

    private val iterablePushNotificationHelper = IterablePushNotificationHelper.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupAppsFlyer()
        setupObservers()
        // This must run before viewModel.init, because the `intent` read on the next line returns
        // whatever setIntent stored, so the view model sees the Iterable intent when one replaces
        // the launch intent.
        setUpIntentForIterableNotification()
        viewModel.init(intent)
    }

    private fun setUpIntentForIterableNotification() {
        // getInstance may return null, so the safe call guards that case; the smart cast then
        // allows the plain call below.
        if (iterablePushNotificationHelper?.isIterableEnabled() == true) {
            setIntent(iterablePushNotificationHelper.provideIterableIntent())
        }
    }

    private fun setupAppsFlyer() {
        if (buildConfig.isAppsFlyerEnabled) {
            AppsFlyerDeepLinkHelper.onApplicationCreate(this, buildConfig.appsFlyerDevKey)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        viewModel.processIntent(intent)
    }

    private fun setupObservers() {
        // Each pair links one view-model event to the handler it triggers, with the event's
        // payload as the handler's argument.
        setupObserver(viewModel.startMainSingleEvent to ::startMain)

        setupObserver(viewModel.startProductDetailsSingleEvent to ::startProductDetailsPage)

        setupObserver(viewModel.startProductListSingleEvent to ::startProductListPage)

        setupObserver(viewModel.noInternetSingleEvent to ::noInternetToast)

        setupObserver(viewModel.startOnboardingSingleEvent to ::startOnboarding)
    }

    private fun noInternetToast(ex: Throwable) {
        // Falls back to the exception's string form when it has no message.
        Logger.logWarning("queryApplication", ex.message ?: "Error while calling queryApplication: $ex")
        Toast.makeText(this, R.string.common_error_no_internet, Toast.LENGTH_LONG).show()
    }

    private fun startMain(data: HashMap<String, String>) {
        MainNavigator.openMain(this, data)
        finish()
    }

    private fun startProductDetailsPage(productMap: Map<String, String>) {
        if (productMap.isNotEmpty()) {
            // When both keys are present, product_id wins; a map with neither key, or an empty
            // map, opens nothing but still finishes the splash.
            if (productMap.containsKey("product_id")) {
                ProductDetailsNavigator.openProductDetails(
                    this,
                    productId = productMap["product_id"],
                    viewSource = ProductViewSource.push_notification_direct
                )
            } else if (productMap.containsKey("variant_id")) {
                ProductDetailsNavigator.openProductDetails(
                    this,
                    variantId = productMap["variant_id"],
                    viewSource = ProductViewSource.push_notification_direct
                )
            }
        }
        finish()
        // Drops all extras from this activity's intent, so the push payload no longer sits on it
        // after navigation.
        this.intent.replaceExtras(null as Bundle?)
    }

    private fun startProductListPage(collectionId: String) {
        // A blank collection id skips navigation, but the splash still finishes.
        if (collectionId.isNotBlank()) {
            ProductsListNavigator().openProductsListActivity(
                this,
                collectionViewSource = CollectionViewSource.push_notification_direct,
                categoryId = collectionId
            )
        }
        finish()
        this.intent.replaceExtras(null as Bundle?)
    }

    private fun startOnboarding(data: HashMap<String, String>) {
        val intent = AddressableActivities.ONBOARDING_ACTIVITY.getIntentFor(packageName)
        // Copies every entry of data onto the onboarding intent as a string extra.
        for (key in data.keys) {
            intent.putExtra(key, data.get(key))
        }
        startActivity(intent)
        finish()
    }
}

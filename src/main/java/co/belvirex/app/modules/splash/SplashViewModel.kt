/*
 * Decides which screen follows the splash and tells the observing screen through single-shot
 * events. init picks the launch intent (the Iterable-provided one when Iterable is enabled) and
 * turns it into a string map of navigation data with processIntent. Unless the launch is a
 * currency-change reload, it then runs start-up initialization in viewModelScope, and on success
 * startApplication posts one navigation event per call. A failed initialization reruns init while
 * retries lasts, then posts the error on noInternetSingleEvent.
 */
package co.belvirex.app.modules.splash

import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.belvirex.app.analytics.helpers.AppLauncherSourceHelper
import co.belvirex.app.analytics.helpers.AppLauncherSourceHelperInterface
import co.belvirex.app.models.ResolvedDeepLink
import co.belvirex.app.utils.dataSources.sort.algolia.algoliainitializer.AlgoliaInitializerDataSource
import co.belvirex.app.utils.helpers.AppsFlyerDeepLinkHelper
import co.belvirex.app.utils.helpers.BuildConfigUtil
import co.belvirex.app.utils.helpers.DeepLinkHelper
import co.belvirex.app.utils.helpers.NotificationPayloadHelper
import co.belvirex.app.utils.helpers.PreferencesHelper
import co.belvirex.app.utils.helpers.PreferencesHelperInterface
import co.belvirex.app.utils.helpers.SingleLiveEvent
import co.belvirex.app.utils.iterable.IterablePushNotificationHelper
import co.belvirex.app.utils.repositories.algoliainitializer.AlgoliaInitializerRepository
import co.belvirex.app.utils.repositories.appstartup.AppStartUpRepository
import co.belvirex.app.utils.repositories.appstartup.AppStartUpRepositoryInterface
import co.belvirex.app.utils.repositories.cart.CartRepository
import co.belvirex.app.utils.repositories.subscriptions.SubscriptionProductsRepository
import co.belvirex.commondomain.global.BelvirexConfiguration
import co.belvirex.commondomain.global.BelvirexConfigurationInterface
import co.belvirex.utilities.extensions.kotlin.isNotNull
import kotlinx.coroutines.launch

class SplashViewModel(
    private val appStartUpRepository: AppStartUpRepositoryInterface = AppStartUpRepository(),
    private val preferencesHelper: PreferencesHelperInterface = PreferencesHelper.getInstance(),
    private val belvirexConfiguration: BelvirexConfigurationInterface = BelvirexConfiguration,
    private val appLauncherSourceHelper: AppLauncherSourceHelperInterface = AppLauncherSourceHelper,
    buildConfigUtil: BuildConfigUtil = BuildConfigUtil(),
    private val deepLinkHelper: DeepLinkHelper = DeepLinkHelper(buildConfigUtil = buildConfigUtil, preferencesHelper = preferencesHelper),
    private val appsFlyerDeepLinkHelper: AppsFlyerDeepLinkHelper = AppsFlyerDeepLinkHelper,
    private val iterablePushNotificationHelper: IterablePushNotificationHelper = IterablePushNotificationHelper(),
) : ViewModel() {

    val noInternetSingleEvent: SingleLiveEvent<Throwable> = SingleLiveEvent()
    val startMainSingleEvent: SingleLiveEvent<HashMap<String, String>> = SingleLiveEvent()
    val startProductDetailsSingleEvent: SingleLiveEvent<Map<String, String>> = SingleLiveEvent()
    val startProductListSingleEvent: SingleLiveEvent<String> = SingleLiveEvent()
    val startOnboardingSingleEvent: SingleLiveEvent<HashMap<String, String>> = SingleLiveEvent()
    /**
     * Remaining reruns of init after a failed start-up; it is never reset, so with 3 the fourth
     * consecutive failure reaches noInternetSingleEvent.
     */
    private var retries = 3

    fun init(intent: Intent) {
        // Only launchIntent feeds the navigation data; the reload flag and notification id below
        // are still read from the original intent.
        val launchIntent = if (iterablePushNotificationHelper.isIterableEnabled()) {
            iterablePushNotificationHelper.provideIterableIntent()
        } else {
            intent
        }

        val nextScreenData = processIntent(launchIntent)

        (intent.getSerializableExtra("isAppReloadingCurrencyChanged") as? Boolean)?.let {
            if (it) {
                reloadApplicationOnCurrencyChange(nextScreenData)
                return
            }
        }

        viewModelScope.launch {
            try {
                // Receives this coroutine's scope; any exception it throws stops navigation and
                // goes to handleErrors.
                appStartUpRepository.initialize(
                    this,
                    intent.getSerializableExtra("notification_id") as? String
                )
            } catch (e: Exception) {
                handleErrors(e, intent)
                // Keeps startApplication from running after a failure; a retry starts a fresh
                // coroutine through init.
                return@launch
            }

            startApplication(nextScreenData)
        }
    }

    private fun reloadApplicationOnCurrencyChange(nextScreenData: HashMap<String, String>) {
        viewModelScope.launch {
            // On a currency reload only the cart is reinitialized before navigating with the same
            // next-screen data.
            CartRepository.initCart()
            startApplication(nextScreenData)
        }
    }

    private suspend fun startApplication(nextScreenData: HashMap<String, String>) {

        // The optional repositories are initialized before any navigation event is posted.
        if (AlgoliaInitializerDataSource.isAlgoliaEnabled()) {
            AlgoliaInitializerRepository.init()
        }

        if (SubscriptionProductsRepository.isEnabled()) {
            SubscriptionProductsRepository.init()
        }

        when {
            // Branch order sets priority: product or variant, then collection, then onboarding,
            // then a pending AppsFlyer link, then plain main. For example {"collection_id": "5",
            // "product_id": "9"} opens product details with the whole map.
            nextScreenData.any { it.key == "product_id" || it.key == "variant_id" } -> {
                startProductDetailsSingleEvent.postValue(nextScreenData)
            }

            nextScreenData.any { it.key == "collection_id" } -> {
                startProductListSingleEvent.postValue(nextScreenData["collection_id"])
            }

            shouldShowOnboarding() -> {
                startOnboardingSingleEvent.postValue(nextScreenData)
            }

            // consumeResolvedDeepLink runs only after hasResolvedDeepLink returned true, and its
            // data replaces nextScreenData rather than merging with it.
            appsFlyerDeepLinkHelper.hasResolvedDeepLink() -> {
                val intentData: HashMap<String, String> = deepLinkHelper.buildIntentDataFromResolvedDeepLink(
                    appsFlyerDeepLinkHelper.consumeResolvedDeepLink()
                )
                startMainSingleEvent.postValue(intentData)
            }

            else -> {
                startMainSingleEvent.postValue(nextScreenData)
            }
        }

        // Cleared only after an event is posted, so shouldShowOnboarding above still sees this
        // launch as the first.
        preferencesHelper.setFirstLaunch(false)
    }

    /**
     * Runs on every init call, including retries, so the launch source is written to preferences
     * again each time.
     */
    fun processIntent(intent: Intent): HashMap<String, String> {
        val resolvedDeepLink: ResolvedDeepLink? = deepLinkHelper.validateDeepLink(intent)
        val notificationPayloadHelper: NotificationPayloadHelper? = intent.extras?.let { NotificationPayloadHelper(it) }

        processAppLaunchSource(
            intent = intent,
            isDeepLink = resolvedDeepLink.isNotNull()
        )

        return buildNextScreenData(
            resolvedDeepLink = resolvedDeepLink,
            notificationPayloadHelper = notificationPayloadHelper,
        )
    }

    private fun processAppLaunchSource(intent: Intent, isDeepLink: Boolean) {
        preferencesHelper.setAppLauncherSourceType(
            appLauncherSourceHelper.getSource(
                intent = intent,
                isDeepLink = isDeepLink
            )
        )
    }

    private fun buildNextScreenData(
        resolvedDeepLink: ResolvedDeepLink?,
        notificationPayloadHelper: NotificationPayloadHelper?,
    ): HashMap<String, String> {
        val nextScreenData: HashMap<String, String> = hashMapOf()
        // Deep-link entries go in first; the notification payload then adds or overwrites at most
        // one key.
        nextScreenData.putAll(deepLinkHelper.buildIntentDataFromResolvedDeepLink(resolvedDeepLink))

        when {
            // Only the first non-null field wins: a payload with both a product id and a
            // collection id yields only "product_id".
            notificationPayloadHelper?.productId != null -> {
                nextScreenData["product_id"] = notificationPayloadHelper.productId
            }
            notificationPayloadHelper?.variantId != null -> {
                nextScreenData["variant_id"] = notificationPayloadHelper.variantId
            }
            notificationPayloadHelper?.collectionRawId != null -> {
                nextScreenData["collection_id"] = notificationPayloadHelper.collectionRawId
            }
            // Stored as the string "true" because the map holds only strings; a false or missing
            // showCart adds nothing.
            notificationPayloadHelper?.showCart == true -> {
                nextScreenData["showCart"] = notificationPayloadHelper.showCart.toString()
            }
        }

        return nextScreenData
    }

    private fun handleErrors(ex: Throwable, intent: Intent) {
        // With retries at 3, three failures rerun init and the fourth posts the error, since the
        // counter is checked before decrementing.
        if (retries > 0) {
            retries--
            init(intent)
        } else {
            noInternetSingleEvent.postValue(ex)
        }
    }

    /**
     * Onboarding is shown only for one specific store, on first launch, when it is enabled in the theme options.
     */
    private fun shouldShowOnboarding(): Boolean {
        // A null app or store name compares unequal, so onboarding is off when configuration is
        // not loaded.
        val isOnboardingStore: Boolean = belvirexConfiguration.getApp()?.shopifyStore == "samplestore"
        val isOnboardingEnabled: Boolean =
            belvirexConfiguration.getSettings()?.themeOptions?.isOnboardingEnabled() == true

        // All three conditions must hold, and this check only runs when no product, variant or
        // collection target is present.
        return isOnboardingStore && preferencesHelper.isFirstLaunch() && isOnboardingEnabled
    }
}

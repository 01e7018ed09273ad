/*
 * Sets up process-wide services when the app process starts and keeps them reachable from the rest
 * of the code. onCreate stores the instance in the companion first, then runs the Sailthru,
 * Iterable, Bugsnag and dynamic-feature setup in that order. The database is built only on first
 * access to db, on a scope shared with it. Glide's memory caches are cleared or trimmed when the
 * system reports memory pressure.
 */
package co.belvirex.app

import android.app.Application
import co.belvirex.app.di.dynamicfeatures.dagger.DaggerAccountFeatureComponent
import co.belvirex.app.di.dynamicfeatures.dagger.DaggerCollectionListFeatureComponent
import co.belvirex.app.di.dynamicfeatures.dagger.DaggerSearchFeatureComponent
import co.belvirex.app.di.dynamicfeatures.interfaces.AccountFeatureInterface
import co.belvirex.app.di.dynamicfeatures.interfaces.CollectionListFeatureInterface
import co.belvirex.app.di.dynamicfeatures.interfaces.SearchFeatureInterface
import co.belvirex.app.utils.helpers.BuildConfigUtil
import co.belvirex.app.utils.iterable.IterablePushNotificationHelper
import co.belvirex.app.utils.repositories.appswitch.AppSwitchRepository
import co.belvirex.app.utils.sailthru.Sailthru
import co.belvirex.datamodel.AppDatabase
import com.bugsnag.android.Bugsnag
import com.bugsnag.android.Configuration
import com.bumptech.glide.Glide
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

class BelvirexBaseApplication @Inject constructor() : Application() {
    /**
     * SupervisorJob keeps a failed child coroutine from cancelling its siblings or the scope, and
     * nothing here cancels the scope, so it lasts as long as the process.
     */
    private val applicationScope = CoroutineScope(SupervisorJob())
    /**
     * Reading any of these three before setupDynamicFeatureAccess has run in onCreate throws
     * UninitializedPropertyAccessException, and only this class can assign them.
     */
    lateinit var searchFeature: SearchFeatureInterface
        private set
    lateinit var collectionListFeature: CollectionListFeatureInterface
        private set
    lateinit var accountFeature: AccountFeatureInterface
        private set
    private val buildConfig: BuildConfigUtil = BuildConfigUtil()

    /**
     * The default lazy is synchronized, so the database is built once even if several threads
     * touch db first at the same time.
     */
    val db by lazy {
        AppDatabase.buildDatabase(this, applicationScope)
    }

    companion object {
        /**
         * Reading this before Application.onCreate has run throws, because it is only assigned
         * there.
         */
        lateinit var instance: BelvirexBaseApplication
            private set
    }

    override fun onCreate() {
        super.onCreate()
        // It is assigned before the setup calls so that they, and anything they trigger, can
        // already read instance.
        instance = this

        setupSailthru()
        setupIterablePush()
        setupBugsnag()
        setupDynamicFeatureAccess()
    }

    private fun setupIterablePush() {
        IterablePushNotificationHelper.init()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        //clear all cached images
        Glide.get(this).clearMemory()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Glide frees cache memory according to the level the system passes in.
        Glide.get(this).trimMemory(level)
    }

    private fun setupSailthru() {
        Sailthru.init()
    }

    private fun setupBugsnag() {
        // Configuration.load reads the Bugsnag settings from the manifest, and the assignments
        // below override them before start.
        val config = Configuration.load(this)

        // Set up a callback to handle the error as it is captured in Bugsnag
        config.addOnError { event ->
            event.addMetadata("Store App", "appId", AppSwitchRepository.getCurrentAppId())
            // This callback runs for each captured error and attaches the current app id and app
            // name to the event.
            event.addMetadata("Store App", "name", getString(R.string.app_name))
            event.addMetadata("Store App", "internalVersion", "10.7.1")
            event.addMetadata("Store App", "appStoreVersion", "4.0 (134)")

            // Returning true keeps the event so it is delivered, while false would drop it.
            return@addOnError true
        }

        config.appVersion = "10.7.1"
        config.versionCode = 184
        // Stack frames from these packages count as the app's own code when Bugsnag groups and
        // displays errors.
        config.projectPackages = setOf("co.belvirex.app", "com.belvirex.tracker", "co.belvirex.app.id_53eYsDVuzC")

        // All changes to config must come before this call, since it starts Bugsnag with the
        // config as it stands.
        Bugsnag.start(this, config)
    }

    private fun setupDynamicFeatureAccess() {
        // These lazy values are read right below, so each component is still built during
        // onCreate, and application(this) supplies this instance to its graph.
        val searchFeatureComponent by lazy {
            DaggerSearchFeatureComponent.builder().application(this).build()
        }

        val collectionListFeatureComponent by lazy {
            DaggerCollectionListFeatureComponent.builder().application(this).build()
        }

        val accountFeatureComponent by lazy {
            DaggerAccountFeatureComponent.builder().application(this).build()
        }

        searchFeature =searchFeatureComponent.searchFeature()
        collectionListFeature =collectionListFeatureComponent.collectionListFeature()
        accountFeature = accountFeatureComponent.accountFeature()
    }
}

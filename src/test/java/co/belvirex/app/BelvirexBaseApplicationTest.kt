/*
 * Robolectric tests of the application object. They cover start-up wiring of the Sailthru and
 * Iterable SDKs and the feature modules, the metadata on Bugsnag reports, lazy database creation,
 * and how Glide's bitmap pool is emptied under memory pressure. Each test uses the application
 * Robolectric created for the run.
 */
package co.belvirex.app

import android.content.ComponentCallbacks2
import android.graphics.Bitmap
import co.belvirex.app.di.dynamicfeatures.dagger.AccountFeature
import co.belvirex.app.di.dynamicfeatures.dagger.CollectionListFeature
import co.belvirex.app.di.dynamicfeatures.dagger.SearchFeature
import co.belvirex.app.utils.iterable.IterablePushNotificationHelper
import co.belvirex.datamodel.AppDatabase
import com.bugsnag.android.Bugsnag
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool
import com.iterable.iterableapi.IterableApi
import com.sailthru.mobile.sdk.SailthruMobile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BelvirexBaseApplicationTest {

    /**
     * The application instance Robolectric built, cast to the app's own class.
     */
    private val app = RuntimeEnvironment.getApplication() as BelvirexBaseApplication

    @Test
    fun startSetsUpServicesAndFeatures() {
        assertSame(app, BelvirexBaseApplication.instance)
        assertEquals("belvirex-sailthru-key", SailthruMobile.startedAppKey)
        assertEquals("belvirex-iterable-key", IterableApi.getInstance()?.apiKey)
        assertNotNull(IterablePushNotificationHelper.getInstance())
        // Each feature module must hold this same application instance.
        assertSame(app, (app.searchFeature as SearchFeature).application)
        assertSame(app, (app.collectionListFeature as CollectionListFeature).application)
        assertSame(app, (app.accountFeature as AccountFeature).application)

        var storeApp: Map<String, Any?>? = null
        // Captures the Store App metadata of the next report and returns false, so Bugsnag drops
        // the report instead of sending it.
        Bugsnag.addOnError { event -> storeApp = event.getMetadata("Store App"); false }
        Bugsnag.notify(IllegalStateException("test"))
        assertEquals(
            mapOf("appId" to APP_ID, "name" to "Belvirex", "internalVersion" to "10.7.1", "appStoreVersion" to "4.0 (134)"),
            storeApp
        )
    }

    @Test
    fun buildsDatabaseOnFirstAccessOnly() {
        val file = app.getDatabasePath(AppDatabase.NAME)
        // The file must not exist before the first read of app.db, which shows the database is
        // built lazily.
        assertFalse(file.exists())

        val db = app.db

        assertTrue(file.exists())
        // A second read must return the same instance, not a new one.
        assertSame(db, app.db)
    }

    @Test
    fun freesGlideMemoryOnLowMemoryAndByTrimLevel() {
        val pool = Glide.get(app).bitmapPool as LruBitmapPool
        // Adds one 64 by 64 ARGB_8888 bitmap, 64 × 64 × 4 = 16,384 bytes, so the pool holds
        // something to free.
        fun fill() = pool.put(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888))

        fill()
        app.onLowMemory()
        assertEquals(0L, pool.currentSize)

        fill()
        // A moderate trim level while running must leave the pool filled; only
        // TRIM_MEMORY_COMPLETE below clears it.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE)
        assertTrue(pool.currentSize > 0)
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE)
        assertEquals(0L, pool.currentSize)
    }
}

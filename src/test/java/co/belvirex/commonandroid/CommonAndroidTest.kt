/*
 * Checks Android helpers under Robolectric by driving the framework's shadows directly: the label
 * read as the application name, the screen-reader check against the accessibility manager, the
 * start of an intent carried by an activity result, the permission names picked for newer API
 * levels, and the inflation of an inline product option layout. Each test takes the application
 * from RuntimeEnvironment and asserts what the helper gives after each change to a shadow.
 */
package co.belvirex.commonandroid

import android.accessibilityservice.AccessibilityServiceInfo
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.accessibility.AccessibilityManager
import androidx.activity.result.ActivityResult
import co.belvirex.app.productdetails.R
import co.belvirex.app.productdetails.databinding.ItemInlineProductOptionBinding
import co.belvirex.commonandroid.extensions.applicationName
import co.belvirex.commonandroid.extensions.getActivityResult
import co.belvirex.commonandroid.extensions.isScreenReaderEnabled
import co.belvirex.commonandroid.sealeds.Permission
import co.belvirex.commonui.customviews.InlineSelectorPillView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CommonAndroidTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun readsApplicationNameFromManifestLabel() {
        // The expected text must equal the label the application resolves to, so renaming that
        // label fails this test.
        assertEquals("Belvirex", app.applicationName)
    }

    @Test
    fun screenReaderNeedsAnEnabledSpokenFeedbackService() {
        val manager = app.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        // Before any shadow setup the check is expected to give false.
        assertEquals(false, app.isScreenReaderEnabled())

        // Switching accessibility on is not enough by itself: with no enabled spoken-feedback
        // service the check must stay false.
        shadowOf(manager).setEnabled(true)
        assertEquals(false, app.isScreenReaderEnabled())

        // The check turns true only once an enabled service reports FEEDBACK_SPOKEN, so the test
        // ties the helper to the feedback type of the enabled services, not to the manager's
        // switch alone.
        shadowOf(manager).setEnabledAccessibilityServiceList(
            listOf(AccessibilityServiceInfo().apply { feedbackType = AccessibilityServiceInfo.FEEDBACK_SPOKEN })
        )
        assertEquals(true, app.isScreenReaderEnabled())
    }

    @Test
    fun startsTheIntentOfAnOkResultOnly() {
        // FLAG_ACTIVITY_NEW_TASK is the flag an activity start from the application context,
        // rather than from an activity, needs.
        val intent = Intent("co.belvirex.OPEN").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        app.getActivityResult(ActivityResult(Activity.RESULT_CANCELED, intent))
        // A cancelled result must start nothing, so the shadow has no started activity to hand
        // back.
        assertNull(shadowOf(app).nextStartedActivity)

        app.getActivityResult(ActivityResult(Activity.RESULT_OK, intent))
        // nextStartedActivity takes the started intent off the shadow's queue, so its action shows
        // that the result's own intent was launched.
        assertEquals("co.belvirex.OPEN", shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun picksImageAndNotificationPermissionsForApi33AndUp() {
        // read through the companion first, as the app does
        assertEquals(android.Manifest.permission.READ_MEDIA_IMAGES, Permission.imagePermission.type)
        // notificationsPermission is nullable, hence the safe call, but here it must hold
        // POST_NOTIFICATIONS.
        assertEquals(android.Manifest.permission.POST_NOTIFICATIONS, Permission.notificationsPermission?.type)
    }

    @Test
    fun inflatesInlineProductOption() {
        // Inflated with no parent, the layout's root is the returned view itself.
        val binding = ItemInlineProductOptionBinding.inflate(LayoutInflater.from(app))

        assertEquals(InlineSelectorPillView::class.java, binding.root.javaClass)
        assertEquals(R.id.inlineProductOption, binding.inlineProductOption.id)
        // assertSame shows the option view is the layout's root, not a child, so the binding's
        // field and its root are one object.
        assertSame(binding.root, binding.inlineProductOption)
    }
}

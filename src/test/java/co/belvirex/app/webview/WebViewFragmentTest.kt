/*
 * Runs WebViewFragment inside a host activity that records page titles, then calls the WebView's
 * clients directly to check loading, progress, link routing, downloads, runtime permissions and
 * the camera file chooser. The fragment is added with commitNow, so its views exist as soon as
 * open returns. Robolectric shadows record the last loaded URL, started activities and permission
 * requests. allowLastPermissionRequest feeds a permission result back through the activity, so
 * code waiting on that result runs inside the test.
 */
package co.belvirex.app.webview

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.webkit.PermissionRequest
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.fragment.app.FragmentActivity
import co.belvirex.app.webview.utils.listeners.UpdatePageTitleListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WebViewFragmentTest {

    /**
     * The host implements UpdatePageTitleListener and keeps the last title it receives, so the
     * test can see what the fragment reports.
     */
    class HostActivity : FragmentActivity(), UpdatePageTitleListener {
        var title: String? = null
        override fun updatePageTitle(title: String?) {
            this.title = title
        }
    }

    /**
     * The controller is kept so one test can destroy the activity and check the cleanup that
     * follows.
     */
    private val controller = Robolectric.buildActivity(HostActivity::class.java).setup()
    private val activity = controller.get()

    /**
     * showPageTitle is true, so received titles reach the host.
     */
    private fun open(url: String) = WebViewFragment.newInstance(url, showPageTitle = true).also {
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow()
    }

    /**
     * Records the resources passed to grant. The check makes a second grant throw, and deny leaves
     * granted null, so null means no grant has been made yet.
     */
    private class Request(private val resources: Array<String>) : PermissionRequest() {
        var granted: List<String>? = null
        override fun getOrigin(): Uri = Uri.parse("https://shop.belvirex.test")
        override fun getResources() = resources
        override fun grant(resources: Array<String>) {
            check(granted == null) { "Either grant() or deny() has been already called." }
            granted = resources.toList()
        }
        override fun deny() = Unit
    }

    @Test
    fun loadsPagesAndHandsOtherLinksToIntents() {
        open("https://shop.belvirex.test/pages/faq")
        val webView = activity.findViewById<WebView>(R.id.webView)
        assertEquals("https://shop.belvirex.test/pages/faq", shadowOf(webView).lastLoadedUrl)

        // A title received by the chrome client is forwarded to the host activity.
        webView.webChromeClient!!.onReceivedTitle(webView, "FAQ")
        assertEquals("FAQ", activity.title)

        val client = webView.webViewClient
        client.onPageStarted(webView, "https://shop.belvirex.test", null)
        // The progress bar is indeterminate between page start and page finish.
        assertTrue(activity.findViewById<ProgressBar>(R.id.progressIndicator).isIndeterminate)
        client.onPageFinished(webView, "https://shop.belvirex.test")
        assertFalse(activity.findViewById<ProgressBar>(R.id.progressIndicator).isIndeterminate)

        // A link on the shop's own host returns false and loads in the WebView. A mailto link
        // returns true and starts an activity with that URI as data.
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://shop.belvirex.test/cart")))
        assertTrue(client.shouldOverrideUrlLoading(webView, request("mailto:care@belvirex.test")))
        assertEquals(Uri.parse("mailto:care@belvirex.test"), shadowOf(activity).nextStartedActivity.data)
        // An intent: URL is parsed into an Intent that keeps its package, and a download start
        // opens an ACTION_VIEW intent.
        client.shouldOverrideUrlLoading(webView, request("intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end"))
        assertEquals("com.example.scanner", shadowOf(activity).nextStartedActivity.`package`)
        shadowOf(webView).downloadListener.onDownloadStart("https://cdn.belvirex.test/size-guide.pdf", "", "", "application/pdf", 0)
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
    }

    /**
     * A main-frame GET with a gesture and no headers, so the client's decision depends on the URL
     * alone.
     */
    private fun request(url: String) = object : android.webkit.WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /** Answers the last permission request as the system does, each permission allowed. */
    private fun allowLastPermissionRequest() = shadowOf(activity).lastRequestedPermission.let {
        // Replays the last request code with RESULT_OK through the activity's result dispatch. An
        // IntArray starts as zeros, which equals PackageManager.PERMISSION_GRANTED, one entry per
        // requested name.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", it.requestCode, Activity.RESULT_OK,
            Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", it.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(it.requestedPermissions.size)))
    }

    @Test
    fun grantsAllowedPermissionsAndTakesPhotosThroughTheFileProvider() {
        open("https://shop.belvirex.test/pages/upload")
        val webView = activity.findViewById<WebView>(R.id.webView)
        val chrome = webView.webChromeClient!!

        // Without the camera permission, the chooser returns false and requests CAMERA alone.
        assertFalse(chrome.onShowFileChooser(webView, {}, null))
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        allowLastPermissionRequest()

        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        val request = Request(arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE))
        // With CAMERA already held, a video and audio request asks only for RECORD_AUDIO. The
        // grant waits for that result, then covers every requested resource.
        chrome.onPermissionRequest(request)
        assertEquals(null, request.granted)
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        allowLastPermissionRequest()
        assertEquals(request.resources.toList(), request.granted)

        // Now the chooser starts. Its single initial intent is an image capture writing to a
        // file-provider URI.
        assertTrue(chrome.onShowFileChooser(webView, {}, null))
        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        @Suppress("DEPRECATION")
        val capture = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!!.single() as Intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        @Suppress("DEPRECATION")
        val photo = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("co.belvirex.app.id_53eYsDVuzC.android.fileprovider", photo.authority)
        // The capture target is an existing file under temp_files in the app's external files
        // directory.
        val file = File(activity.getExternalFilesDir(null), "temp_files/" + photo.lastPathSegment)
        assertTrue(file.exists())

        controller.destroy()
        // Destroying the activity deletes the temporary photo file.
        assertFalse(file.exists())
    }

    @Test
    fun closesWithoutAPage() {
        open("")
        // An empty URL leaves nothing to load, so the fragment finishes its activity.
        assertTrue(activity.isFinishing)
    }
}

/*
 * Hosts a WebView that loads a URL with optional headers, hands non-web links and downloads to the
 * view model, and connects page requests for camera, microphone and image uploads to Android
 * permissions and activities. onViewCreated configures settings and clients before asking the view
 * model for the first load. The view model answers through observed LiveData that loads the page,
 * starts intents, toggles the progress bar or finishes the activity. Permission and file-chooser
 * flows keep their pending WebView request or callback in fields until a registered
 * activity-result launcher answers. On destroy, web storage, cookies and the last captured photo
 * are removed.
 */
package co.belvirex.app.webview

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import co.belvirex.app.R
import co.belvirex.app.modules.base.BaseFragmentBinding
import co.belvirex.app.utils.helpers.DialogHelper
import co.belvirex.app.webview.databinding.FragmentWebviewBinding
import co.belvirex.app.webview.utils.listeners.UpdatePageTitleListener
import co.belvirex.commonandroid.extensions.view.visible
import co.belvirex.commonandroid.helpers.PermissionCheckerWrapper
import co.belvirex.commonandroid.sealeds.Permission
import co.belvirex.commonandroid.setupObserver
import co.belvirex.commonandroid.setupSingleEventObserver
import co.belvirex.utilities.Logger
import java.io.File
import java.io.IOException

/**
 * Open so subclasses can react to page starts through onPageStarted. Title updates reach the host
 * only when it implements UpdatePageTitleListener.
 */
open class WebViewFragment : BaseFragmentBinding<FragmentWebviewBinding>() {

    /* region --- Companions */
    companion object {
        const val URL_KEY = "url"
        const val HEADERS_KEY = "headers"

        private const val DESTINATION_FOLDER = "temp_files"

        private const val TEMP_FILE_NAME = "temp_image"
        private const val TEMP_FILE_TYPE = ".jpg"
        private const val INTENT_FILE_TYPE = "image/*"

        /**
         * Only the URL and the title flag are stored, so a fragment built here reads an empty
         * header map and loads through the header-less loadUrl.
         */
        fun newInstance(url: String, showPageTitle: Boolean) = WebViewFragment().apply {
            arguments = Bundle().apply {
                putString(URL_KEY, url)
                putBoolean("showPageTitle", showPageTitle)
            }
        }
    }

    /* endregion */

    /* region --- UI */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = FragmentWebviewBinding.inflate(inflater, container, false)
        .also { _binding = it }
        .root

    /* endregion */

    /* region --- Lifecycle */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs before setupObservers, so the settings and clients are in place before any observed
        // URL reaches the WebView.
        setupWebView()
        setupObservers()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The safe cast leaves listener null for hosts without the interface, and page titles are
        // then silently dropped.
        listener = context as? UpdatePageTitleListener
    }

    override fun onDestroy() {
        super.onDestroy()
        // WebStorage and CookieManager are process-wide singletons, so this clears data for every
        // WebView in the app. It runs once per fragment instance, while the WebView itself is
        // destroyed with each view.
        clearWebView()
    }

    override fun onDestroyView() {
        // Destroyed before super.onDestroyView, while the binding is still read here.
        binding.webView.destroy()
        super.onDestroyView()
    }

    /* endregion */

    /* region --- Data */
    private val viewModel by viewModel<WebViewViewModel>()

    private val activityUrl get() = arguments?.getString(URL_KEY)

    /**
     * A missing argument, or a value that is not a string map, falls back to an empty map.
     */
    @Suppress("UNCHECKED_CAST", "USELESS_CAST")
    private val headers get() = arguments?.getParcelable<Parcelable>(HEADERS_KEY) as? Map<String, String> ?: emptyMap()

    /**
     * Defaults to false when the fragment has no arguments, so titles are not forwarded.
     */
    private val showPageTitle get() = arguments?.getBoolean("showPageTitle") ?: false

    /* endregion */

    /* region --- Listeners */
    private var listener: UpdatePageTitleListener? = null

    private val imageChooserLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // A cancelled or failed result yields null. A picked item arrives as a data string.
            // When there is no data, the camera is assumed and the URI prepared in
            // createImageCaptureIntent is used, which may itself be null.
            val result =
                if (it.resultCode != Activity.RESULT_OK) null
                else it.data?.dataString?.toUri() ?: currentImageUri
            // The WebView callback is answered exactly once per chooser, then dropped, so a later
            // chooser starts fresh.
            imagePathCallback?.onReceiveValue(result?.let { uri -> arrayOf(uri) })
            imagePathCallback = null
        }

    private val cameraPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            if (it) {
                Toast.makeText(
                    requireContext(),
                    R.string.webview_camera_permission_granted,
                    Toast.LENGTH_LONG
                ).show()
            } else {
                DialogHelper.showAlertDialog(
                    requireContext(),
                    getString(R.string.common_permission_needed),
                    getString(R.string.webview_camera_permission_denied)
                )
            }
        }

    /**
     * Turns the result map into the list of granted manifest permissions. It then grants the
     * resources of the stored request that are either already allowed, re-checked now, or map to a
     * permission the user just granted.
     */
    private val multiplePermissionsLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { granted ->
            granted.filter { it.value }.map { it.key }.let { allowed ->
                val resources = permissionRequest.resources.filter { hasPermission(it) || permissionRequestResourceToManifest(it) in allowed }
                // Example: the page asks for video and audio and the user grants only the camera,
                // so only RESOURCE_VIDEO_CAPTURE is granted. If nothing qualifies, the request is
                // neither granted nor denied.
                if (resources.isNotEmpty()) permissionRequest.grant(resources.toTypedArray())
            }
        }

    /* endregion */

    /* region --- Observers */
    private fun setupObservers() {
        with(viewModel) {
            // The progress bar is indeterminate while the view model reports loading and becomes
            // determinate otherwise.
            setupObserver(loadingLiveData to binding.progressIndicator::setIndeterminate)
            setupObserver(loadUrlWithHeadersLiveData to ::loadUrlWithHeadersObserver)
            setupObserver(intentLiveData to ::onStartIntentObserver)
            setupSingleEventObserver(finishActivityLiveData to ::onFinishActivityObserver)
        }
    }

    private fun loadUrlWithHeadersObserver(urlWithHeaders: Pair<String, Map<String, String>>) {
        val (url, headers) = urlWithHeaders
        // An empty map takes the plain loadUrl overload, so no empty header set is sent.
        if (headers.isNotEmpty()) binding.webView.loadUrl(url, headers)
        else binding.webView.loadUrl(url)
    }

    private fun onStartIntentObserver(intent: Intent) {
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // When no installed app can handle the intent, only a warning is logged and the
            // WebView stays on its page.
            Logger.logWarning(Logger.getTAG(this), "WebView couldn't open ${intent.data}")
        }
    }

    private fun onFinishActivityObserver() {
        activity?.finish()
    }

    /* endregion */

    /* region --- Other logic */

    private fun clearWebView() {
        WebStorage.getInstance().deleteAllData()
        CookieManager.getInstance().removeAllCookies {}
        deleteCurrentPhoto()
    }

    /**
     * Assigned in onPermissionRequest before multiplePermissionsLauncher is launched, and its
     * result callback reads it. Launching the launcher any other way would hit an uninitialised
     * property.
     */
    private lateinit var permissionRequest: PermissionRequest
    private val fileProviderPath = "co.belvirex.app.id_53eYsDVuzC.android.fileprovider"

    /**
     * The path and URI of the pending camera photo. The path is used for deletion, and the URI is
     * passed as EXTRA_OUTPUT and used as the fallback chooser result.
     */
    private var currentImagePath: String? = null
    private var currentImageUri: Uri? = null
    private var imagePathCallback: ValueCallback<Array<Uri>>? = null

    private fun createImageFile(): File {
        val storageDir = File(context?.getExternalFilesDir(null), DESTINATION_FOLDER)
        if (!storageDir.exists()) storageDir.mkdirs()
        // createTempFile adds a unique part between the prefix and the .jpg suffix, so every
        // chooser opening makes a new file under temp_files.
        return File.createTempFile(TEMP_FILE_NAME, TEMP_FILE_TYPE, storageDir).apply {
            currentImagePath = absolutePath
        }
    }

    private fun deleteCurrentPhoto() {
        currentImagePath?.let {
            val photo = File(it)
            if (photo.exists()) {
                photo.delete()
            }
        }
    }

    private fun getUriForFile(file: File): Uri? {
        return context?.let { FileProvider.getUriForFile(it, fileProviderPath, file) }
    }

    private fun createImageCaptureIntent(): Intent {
        // Removes the photo from the previous chooser first, so at most the latest temporary photo
        // is left on disk.
        deleteCurrentPhoto()
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        var photoFile: File? = null
        // If the file cannot be created, the intent has no EXTRA_OUTPUT and currentImageUri is
        // null, so a camera result passes null to the page.
        try {
            photoFile = createImageFile()
        } catch (ex: IOException) { currentImageUri = null }
        photoFile?.let {
            currentImageUri = getUriForFile(it)
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, currentImageUri)
        }
        return takePictureIntent
    }

    private fun createContentSelectionIntent(): Intent {
        return Intent(Intent.ACTION_GET_CONTENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = INTENT_FILE_TYPE
        }
    }

    private fun createChooserIntent() = Intent(Intent.ACTION_CHOOSER).apply {
        putExtra(Intent.EXTRA_INTENT, createContentSelectionIntent())
        putExtra(Intent.EXTRA_TITLE, "Take photo or upload from your photo library")
        // The camera intent is offered as an extra entry beside the image picker. Building the
        // chooser therefore already creates the temporary photo file.
        putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(createImageCaptureIntent()))
    }

    /* endregion */

    /* region --- WebView Settings */
    private fun setupWebView() {
        binding.progressIndicator.visible()
        configureWebViewSettings()
        configureWebViewClient()
        configureWebChromeClient()
        enableDownloads()
        // Comes last, so the first load goes through the settings, clients and download listener
        // configured above.
        viewModel.initialRequest(activityUrl, headers)
    }

    private fun configureWebViewSettings() {
        binding.webView.settings?.apply {
            javaScriptEnabled = true
            builtInZoomControls = true
            loadWithOverviewMode = true
            useWideViewPort = true
            displayZoomControls = false
            domStorageEnabled = true
            allowContentAccess = true
            allowFileAccess = true
        }
    }

    private fun configureWebViewClient() {
        binding.webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // Returning false lets the WebView load ordinary web URLs itself. Any other URL is
                // blocked here and handed to resolveIntent.
                return if (viewModel.isNormalWebRequest(request?.url?.toString())) {
                    false
                } else {
                    viewModel.resolveIntent(request?.url?.toString())
                    true
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                // The subclass hook runs before the view model hears of the page start.
                this@WebViewFragment.onPageStarted(url)
                viewModel.onPageStarted()
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                viewModel.onPageFinished()
                super.onPageFinished(view, url)
            }
        }
    }

    private fun configureWebChromeClient() {
        binding.webView.webChromeClient = object : WebChromeClient() {
            override fun onPermissionRequest(request: PermissionRequest) {
                permissionRequest = request
                val requestedResources = request.resources
                // Example: a page asks for protected media and video without camera permission.
                // Protected media counts as existing, and video maps to the camera permission,
                // which is requested. The launcher result then grants protected media plus video
                // if allowed. Unknown resources map to null and are never requested.
                val (existingPermissions, notExistingPermissions) =
                    requestedResources.partition { hasPermission(it) }
                existingPermissions
                    .toTypedArray()
                    .run {
                        val notExistingPermissionsToManifest =
                            notExistingPermissions.mapNotNull(::permissionRequestResourceToManifest)
                                .toTypedArray()
                        // A request is granted once: with permissions to ask, the answer grants them all.
                        if (isNotEmpty() && notExistingPermissionsToManifest.isEmpty()) request.grant(this)
                        if (notExistingPermissionsToManifest.isNotEmpty())
                            multiplePermissionsLauncher.launch(notExistingPermissionsToManifest)
                    }
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                if (showPageTitle) listener?.updatePageTitle(title)
            }

            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // Without camera permission it only asks for it and returns false, so the user
                // must trigger the upload again after granting.
                if (!requireActivity().let { PermissionCheckerWrapper(it).isPermissionAllowed(Permission.Camera) }) {
                    cameraPermissionLauncher.launch(Permission.Camera.type)
                    return false
                }

                // A still-pending callback from an earlier chooser is answered with null before
                // being replaced.
                imagePathCallback?.onReceiveValue(null)
                imagePathCallback = filePathCallback

                return try {
                    imageChooserLauncher.launch(createChooserIntent())
                    true
                } catch (e: ActivityNotFoundException) {
                    // Resets the pending state so a later result or destroy does not use this
                    // attempt.
                    imagePathCallback = null
                    currentImagePath = null
                    Toast.makeText(context, "Cannot Open File Chooser", Toast.LENGTH_LONG).show()
                    false
                }
            }
        }
    }

    /**
     * Maps WebView resource names to manifest permissions. Protected media and any other resource
     * give null, because no runtime permission is asked for them.
     */
    private fun permissionRequestResourceToManifest(permission: String): String? = when (permission) {
        PermissionRequest.RESOURCE_VIDEO_CAPTURE -> Permission.Camera.type
        PermissionRequest.RESOURCE_AUDIO_CAPTURE -> Permission.RecordAudio.type
        else -> null
    }

    private fun hasPermission(permission: String?): Boolean = when (permission) {
        PermissionRequest.RESOURCE_VIDEO_CAPTURE -> checkPermission(Permission.Camera)
        PermissionRequest.RESOURCE_AUDIO_CAPTURE -> checkPermission(Permission.RecordAudio)
        // Protected media is treated as always allowed. Any unlisted resource counts as not
        // allowed.
        PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID -> true
        else -> false
    }

    private fun checkPermission(permission: Permission): Boolean = requireActivity()
        .let { PermissionCheckerWrapper(it).isPermissionAllowed(permission) }

    private fun enableDownloads() {
        // Every download is routed as a URL to resolveIntent; the user agent, content disposition,
        // MIME type and length are ignored.
        binding.webView.setDownloadListener { url, _, _, _, _ ->
            viewModel.resolveIntent(url)
        }
    }

    /**
     * Empty hook called at each page start, with a URL that may be null.
     */
    open fun onPageStarted(url: String?) {}
    /* endregion */
}

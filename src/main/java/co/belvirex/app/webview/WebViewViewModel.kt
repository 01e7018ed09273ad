package co.belvirex.app.webview

import android.content.Intent
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.belvirex.app.utils.helpers.SingleLiveEvent

/**
 * What the web view loads: web pages stay in it, any other link (mail, phone, app links, downloads)
 * becomes an intent; without a page to open, the screen closes.
 */
class WebViewViewModel : ViewModel() {
    val loadingLiveData = MutableLiveData<Boolean>()
    val loadUrlWithHeadersLiveData = MutableLiveData<Pair<String, Map<String, String>>>()
    val intentLiveData = MutableLiveData<Intent>()
    val finishActivityLiveData = SingleLiveEvent<Unit>()

    fun initialRequest(url: String?, headers: Map<String, String>) {
        if (url.isNullOrBlank()) finishActivityLiveData.call() else loadUrlWithHeadersLiveData.value = url to headers
    }

    fun isNormalWebRequest(url: String?): Boolean = Uri.parse(url.orEmpty()).scheme?.lowercase() in setOf("http", "https")

    fun resolveIntent(url: String?) {
        if (url.isNullOrBlank()) return
        // an intent: link describes the intent to start
        intentLiveData.value = if (url.startsWith("intent:")) Intent.parseUri(url, Intent.URI_INTENT_SCHEME) else Intent(Intent.ACTION_VIEW, Uri.parse(url))
    }

    fun onPageStarted() {
        loadingLiveData.value = true
    }

    fun onPageFinished() {
        loadingLiveData.value = false
    }
}

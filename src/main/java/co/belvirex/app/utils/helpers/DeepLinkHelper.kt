package co.belvirex.app.utils.helpers

import android.content.Intent
import co.belvirex.app.models.ResolvedDeepLink

/**
 * Recognises the app's own deep links (its scheme, such as belvirex://product/42) and turns them
 * into next-screen data.
 */
class DeepLinkHelper(
    private val buildConfigUtil: BuildConfigUtil,
    private val preferencesHelper: PreferencesHelperInterface
) {
    fun validateDeepLink(intent: Intent): ResolvedDeepLink? = intent.data
        ?.takeIf { it.scheme == buildConfigUtil.deepLinkScheme }
        ?.let { ResolvedDeepLink.fromPath("${it.host}${it.path.orEmpty()}") }

    fun buildIntentDataFromResolvedDeepLink(resolvedDeepLink: ResolvedDeepLink?): HashMap<String, String> =
        resolvedDeepLink?.let { hashMapOf(it.key to it.value) } ?: hashMapOf()
}

package co.belvirex.utilities.enums

import android.content.Intent

/**
 * Screens of other parts of the app, reached by class name.
 */
enum class AddressableActivities(private val className: String) {
    SEARCH_ACTIVITY("co.belvirex.app.search.modules.search.SearchActivity"),
    ONBOARDING_ACTIVITY("co.belvirex.app.onboarding.OnboardingActivity");

    fun getIntentFor(packageName: String): Intent = Intent().setClassName(packageName, className)
}

/*
 * A process-wide holder of the loaded app configuration. update swaps in the whole object, and
 * every getter reads through the current one, so values follow the latest update and nothing is
 * cached.
 */
package co.belvirex.commondomain.global

import co.belvirex.commondomain.app.App
import co.belvirex.commondomain.app.AppConfiguration
import co.belvirex.commondomain.app.Integrations
import co.belvirex.commondomain.settings.Settings
import co.belvirex.commondomain.settings.ThemeOptions

/**
 * The configuration start-up loaded last; everything reads null (or false) before the first load.
 */
object BelvirexConfiguration : BelvirexConfigurationInterface {
    /**
     * Volatile, so an update made on a loading thread is seen by readers on other threads.
     */
    @Volatile
    private var configuration: AppConfiguration? = null

    /**
     * Replaces the configuration wholesale; nothing from the previous one is merged in.
     */
    fun update(configuration: AppConfiguration) {
        this.configuration = configuration
    }

    val integrations: Integrations?
        get() = configuration?.integrations

    override fun getApp(): App? = configuration?.app

    override fun getSettings(): Settings? = configuration?.settings

    override val themeOptions: ThemeOptions?
        get() = getSettings()?.themeOptions

    val merchantThemeAccent: String?
        get() = themeOptions?.merchantThemeAccent

    /**
     * A null settings object or a null flag both read false.
     */
    override val isAccountCreationEnabled: Boolean
        get() = getSettings()?.isAccountCreationEnabled == true
}

/*
 * The read side of the loaded configuration, which the global configuration object implements.
 */
package co.belvirex.commondomain.global

import co.belvirex.commondomain.app.App
import co.belvirex.commondomain.settings.Settings
import co.belvirex.commondomain.settings.ThemeOptions

interface BelvirexConfigurationInterface {
    val themeOptions: ThemeOptions?
    val isAccountCreationEnabled: Boolean

    fun getApp(): App?

    fun getSettings(): Settings?
}

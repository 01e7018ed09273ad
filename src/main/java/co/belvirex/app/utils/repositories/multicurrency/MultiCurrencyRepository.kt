/*
 * Works out the currency code for prices and checkout requests; it reads preferences on each
 * access, so a new choice applies at once.
 */
package co.belvirex.app.utils.repositories.multicurrency

import android.content.Context
import co.belvirex.app.BelvirexBaseApplication
import co.belvirex.app.utils.helpers.PreferencesHelper
import co.belvirex.commondomain.global.BelvirexConfiguration
import java.util.Currency
import java.util.Locale

/**
 * With no saved choice and no app currency, the device locale decides; for example, a device set
 * to Germany gives EUR.
 */
object MultiCurrencyRepository {
    /**
     * The currency the shopper chose; else the shop's, else the device's.
     */
    val currentSelectedCurrency: String
        get() = BelvirexBaseApplication.instance.getSharedPreferences(PreferencesHelper.NAME, Context.MODE_PRIVATE)
            .getString(PreferencesHelper.SELECTED_CURRENCY, null)
            ?: BelvirexConfiguration.getApp()?.currencyCode
            ?: Currency.getInstance(Locale.getDefault()).currencyCode
}

package co.belvirex.app.utils.extensions

import co.belvirex.app.utils.repositories.multicurrency.MultiCurrencyRepository
import java.math.BigDecimal
import java.text.NumberFormat
import java.util.Currency

/**
 * The amount as money of [currencyCode] (the selected currency by default), such as "$49.00".
 */
fun BigDecimal.asCurrency(currencyCode: String = MultiCurrencyRepository.currentSelectedCurrency): String =
    NumberFormat.getCurrencyInstance().apply { currency = Currency.getInstance(currencyCode) }.format(this)

/*
 * Turns currency codes into display names and shown symbols, and builds a map from each currency
 * to one locale that uses it, sorted by currency code; display names are cached per code and
 * language.
 */
package com.session.core.utils

import android.os.Build
import com.session.core.extensions.searchCurrencyShowCode
import java.util.Currency
import java.util.HashMap
import java.util.Locale
import java.util.SortedMap
import java.util.TreeMap

object CurrencyUtils {
	fun getCurrencyName(currencyCode: String): String? {
		if (Build.VERSION.SDK_INT >= 19) {
			val promoCode = "$currencyCode ${Language.code()}"
			// An unknown code makes Currency.getInstance throw, which becomes null; null is never
			// cached, so such codes are looked up again on each call, and below SDK 19 the result
			// is always null.
			return mapNames.get(promoCode)?:try{Currency.getInstance(currencyCode)?.displayName}catch (er:Throwable){null}?.apply {
				mapNames[promoCode] = this
			}
		}
		return null
	}
	@JvmOverloads
	fun getCurrencySymbol(currencyCode: String, english: Boolean = true): String {
		// Falls back to the code itself when english is false or the lookup returns null.
		return (if (english) currencyCode.searchCurrencyShowCode() else null)?:currencyCode
	}


	val currencyLocaleMap: SortedMap<Currency, Locale> by lazy {
		// Currencies are ordered by code, and when several locales share a currency the later put
		// replaces the earlier one.
		TreeMap<Currency, Locale>(Comparator { first, second -> first.currencyCode.compareTo(second.currencyCode) }).apply{
			for (locale in Locale.getAvailableLocales()) {
				try {
					// Locales that have no usable country make getInstance throw, and those
					// locales are skipped.
					val currency = Currency.getInstance(locale);
					put(currency, locale)
				} catch (e: Exception) {
				}
			}
		}
	}

	private val mapNames = HashMap<String, String>()
}

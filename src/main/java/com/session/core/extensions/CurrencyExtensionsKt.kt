/*
 * Formats prices as styled text using the shared currency dictionary from api.dictionaryApi.
 * searchCurrency resolves a code string to a dictionary item through a lookup map that is reset
 * when the dictionary instance changes. appendPriceText uses that item's showCode, roundScale and
 * left_currency_symbol_placement to build segments (sign, integer part, fraction, space, symbol)
 * and appends them to a CharsStyler, with per-segment size and colour taken from DataPriceStyle.
 * The other price and symbol functions wrap appendPriceText or read single fields of an item, and
 * showDialogRequestCurrencyV2 lets the user pick an item from the same dictionary.
 */
package com.session.core.extensions

import android.content.Context
import android.graphics.Color
import android.text.Spanned
import com.session.core.data.DataItemNoDataFix
import com.session.core.dialog.DialogRequestList
import com.session.core.dialog.DialogWidth
import com.session.core.interfaces.api
import com.session.core.utils.CurrencyUtils
import com.session.core.utils.FormatHelper
import com.session.core.utils.Tests
import com.garraria.CharsStyler
import com.garraria.RealSizes
import com.garraria.StyledTextBuilder
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import com.garraria.updater.Request
import com.garraria.updater.int
import java.lang.ref.WeakReference
import java.util.HashMap
import kotlin.math.abs

/**
 * The dictionary that mapCurrencies was filled from; held weakly so this cache does not keep a
 * replaced dictionary alive.
 */
private var lastCurrencyCache: WeakReference<DataResultDynamic>? = null
/**
 * Maps a code string to its item; only successful lookups are stored, so a code with no match is
 * searched again on every call.
 */
private val mapCurrencies: HashMap<String, DataItemDynamic> = HashMap()

/**
 * Matches the receiver against either showCode or iso, so both a display code and an ISO code
 * resolve to the same item.
 */
fun String.searchCurrency(): DataItemDynamic? {
    // The current dictionary is compared with equals to the remembered one before any lookup, so
    // stale items are not returned after the dictionary is reloaded.
    api.dictionaryApi.currencyDictionary.cacheData.let { newCurrencyCache ->
        val currentCurrencyCache = lastCurrencyCache?.get()
        // Drop the lookup cache when the currency dictionary was replaced
        if (newCurrencyCache != lastCurrencyCache?.get()) {
            // With no dictionary loaded, both caches are emptied and the search below yields null.
            if (newCurrencyCache == null) {
                mapCurrencies.clear()
                lastCurrencyCache = null
            } else {
                // The map is cleared when the previous dictionary was already collected or
                // hashes differently.
                if (currentCurrencyCache == null || newCurrencyCache.hashCode() != currentCurrencyCache.hashCode()) {
                    // A replacement that is non-null and hashes the same as a still-live previous
                    // dictionary keeps the existing entries.
                    mapCurrencies.clear()
                }
                lastCurrencyCache = WeakReference(newCurrencyCache)
            }
        }

        // On a cache miss this scans the items list linearly, and a found item is stored for the
        // next call.
        return mapCurrencies.get(this) ?: newCurrencyCache?.searchItem("items") { item, _ ->
            item.getString(null, "showCode") == this || item.getString(
                null, "iso"
            ) == this
        }?.also {
            mapCurrencies[this] = it
        }
    }
}

fun String.searchCurrencyShowCode(): String? = this.searchCurrency()?.getCurrencyCode()

/**
 * Lookup by numeric id; it is not cached and scans the items list on each call.
 */
fun searchCurrency(currencyId: Int) =
    api.dictionaryApi.currencyDictionary.cacheData?.searchItem("items") { item, _ ->
        item.int("id") == currencyId
    }

fun DataResultDynamic.getCurrencyCode() = getString(null, "showCode")
/**
 * A null receiver or a missing key both count as the symbol going on the right.
 */
fun DataResultDynamic?.getCurrencyIsLeftSymbol() = this?.getBoolean(null, "left_currency_symbol_placement") ?: false
/**
 * Negative scales are clamped, so a roundScale of -3 shows 0 decimal digits.
 */
fun DataResultDynamic?.getCurrencyDigitsFormat() = maxOf(0, this.getCurrencyRoundScale())
/**
 * Falls back to 2 when the receiver is null or has no roundScale.
 */
fun DataResultDynamic?.getCurrencyRoundScale(): Int {
    // While this flag is set every currency reports -3, regardless of its dictionary value.
    if (Tests.RoundScaleMinus3) return -3
    return this?.getInteger(null, "roundScale") ?: 2
}

fun CharsStyler.appendPriceText(
    number: Any?,
    currencyCodeParam: String?,
    textSize: Int,
    color: Int,
    style: DataPriceStyle = DataPriceStyle()
): CharsStyler {
    var moneyText: CharSequence?
    var info: String? = null
    var digitsText: String? = null
    var currencyCode = currencyCodeParam

    // A null number appends nothing, not even the currency symbol.
    if (number == null) return this

    // Payout currencies are looked up by their base currency code
    if (currencyCodeParam == "KICKS_SESSIA_PAYOUT") {
        currencyCode = "KICKS"
    } else if (currencyCodeParam == "SESSIA_PAYOUT") {
        currencyCode = "SESSIA"
    }

    val currencyInfo = currencyCode?.searchCurrency()
    // style.digits overrides the currency scale; either way the result is at least 0, e.g.
    // roundScale 2 gives 2 decimals, -3 gives 0.
    val digitsFormat = maxOf(0, style.digits ?: currencyInfo.getCurrencyRoundScale())

    if (number is Number) {
        // The sign and split path is used only when a sign is requested or the fraction needs its
        // own size; otherwise the number is formatted whole below.
        if (style.putSign || style.digitsSize != null) {
            val digitsNumber = if (number is Double) number else number.toDouble()
            val money = FormatHelper.getPrice(abs(digitsNumber), digitsFormat)

            val sb = StringBuilder()

            // The magnitude was formatted from abs, so the sign is its own segment: -5 gives "-",
            // +5 with putSign gives "+", 0 gives none.
            info = when {
                digitsNumber < 0 -> "-"
                style.putSign && digitsNumber > 0 -> "+"
                else -> null
            }

            if (style.digitsSize != null) {
                // Splits the formatted price at the first dot or comma, e.g. "12.50" becomes "12"
                // and ".50"; the fraction is always written back with a dot.
                val array = money.split(Regex("[.,]"))
                sb.append(array[0])
                digitsText = array.getOrNull(1)?.let { ".$it" }
            } else {
                sb.append(money)
            }

            moneyText = sb.toString()
        } else {
            moneyText = if (number is Double)
                FormatHelper.getPrice(number as Double, digitsFormat) else
                FormatHelper.getPrice(number.toDouble(), digitsFormat)
        }
    } else {
        // Non-numeric values are appended as given, without rounding, but still get the currency
        // symbol.
        moneyText = if (number is CharSequence) number else number.toString()
    }

    val currencySize = style.currencySize ?: textSize

    // Prefers the item's showCode and falls back to the code itself, so unknown codes still show a
    // symbol.
    val currencySymbolText = (currencyInfo?.getString(null, "showCode") ?: currencyCode)?.currencySymbol(currencySize, style.currencyColor ?: color, false)

    // Left placement gives sign, symbol, amount, fraction with no space; right placement gives
    // sign, amount, fraction, space, symbol.
    val list = if (currencySymbolText != null && style.drawCurrencySymbol) if (currencyInfo?.getBoolean(null, "left_currency_symbol_placement") == true) {
        listOf(info, currencySymbolText, moneyText, digitsText)
    } else {
        listOf(info, moneyText, digitsText, " ", currencySymbolText)
    } else listOf(info, moneyText, digitsText)

    // Null segments are skipped, and each segment is matched with === so sizes and colours follow
    // the object's position rather than equal text.
    list.forEach { text ->
        text?.let {
            val size = when {
                text === " " -> style.spaceSize ?: textSize
                text === currencySymbolText -> currencySize
                text === digitsText -> style.digitsSize ?: textSize
                else -> textSize
            }

            val col = when {
                text === currencySymbolText -> style.currencyColor ?: color
                else -> color
            }

            when {
                // The strike and bold choice applies to every segment, including the sign and
                // symbol.
                style.isStriked && style.isBoldPrice -> appendStrikeBold(text, size, col)
                style.isBoldPrice -> appendBold(text, size, col)
                style.isStriked -> appendStrike(text, size, col)
                else -> append(text, size, col)
            }
        }
    }
    return this
}

fun CharsStyler.appendStrikedBoldPriceText(number: Any?,
                                           currencyCode: String?,
                                           textSize: Int,
                                           color: Int
) = appendPriceText(
    number, currencyCode, textSize, color,
    DataPriceStyle(
        isStriked = true,
        isBoldPrice = true
    )
)

fun CharsStyler.appendBoldPriceText(number: Any?,
                                    currencyCode: String?,
                                    textSize: Int,
                                    color: Int
) = appendPriceText(
    number, currencyCode, textSize, color,
    DataPriceStyle(
        isBoldPrice = true
    )
)

fun CharsStyler.appendStrikedPriceText(number: Any?,
                                       currencyCode: String?,
                                       textSize: Int,
                                       color: Int
) = appendPriceText(
    number, currencyCode, textSize, color,
    DataPriceStyle(
        isStriked = true
    )
)

/**
 * Builds into a fresh styler and returns the finished Spanned, so callers need no styler of their
 * own.
 */
fun createPriceText(number: Any?, currencyCode: String?,
                    textSize: Int, color: Int, style: DataPriceStyle = DataPriceStyle()): Spanned =
    CharsStyler.create()
        .appendPriceText(number, currencyCode, textSize, color, style).get()

fun StyledTextBuilder.appendPriceText(
    number: Any?, currencyCode: String?,
    textSizeParam: Int? = null,
    colorParam: Int? = null,
    style: DataPriceStyle = DataPriceStyle()
): StyledTextBuilder {
    // Falls back to the builder's own font size and colour, then to 16 and black.
    val textSize = textSizeParam ?: this.fontSize ?: 16
    val color = colorParam ?: this.color ?: Color.BLACK
    text(createPriceText(number, currencyCode, textSize, color, style))
    return this
}

fun DataResultDynamic.getCurrencySymbol(textSize: Int, color: Int): CharSequence =
    getString(null, "showCode")?.currencySymbol(
        textSize, color
    ) ?: ""

/**
 * Returns an empty string without an iso code, and the iso code itself when CurrencyUtils has no
 * name for it.
 */
fun DataResultDynamic.getCurrencyName(): String {
    val code = getString(null, "iso") ?: return ""
    return CurrencyUtils.getCurrencyName(code) ?: code
}

/**
 * The JvmName keeps this getter from compiling to the same JVM signature as getCurrencyName.
 */
val DataResultDynamic.currencyName: String @JvmName("currencyNameOf") get() = getCurrencyName()

/**
 * Produces text such as a currency name followed by its symbol in parentheses.
 */
fun DataResultDynamic.getCurrencyDisplayName(
    textSize: Int,
    color: Int): CharSequence
= CharsStyler.create().append(getCurrencyName())
    .append(" (").append(getCurrencySymbol(textSize, color)).append(")").get()

fun showDialogRequestCurrencyV2(
    context: Context,
    size: Int = RealSizes.d400,
    callback: (item: DataItemDynamic) -> Unit
) {
    DialogRequestList(context).also { dialog ->

        dialog.setWidthStyle(DialogWidth.Medium)
        dialog.setTitle(getStr("select_currency"))
        dialog.setDataFiltered(
            api.dictionaryApi.currencyDictionary,
            Request.EmptyArgs,
            size,
            true,
            DataItemNoDataFix()
        )

        // The clicked position indexes into the cached items list; a click with no matching item
        // just closes the dialog.
        dialog.listView.setOnItemClick { _, position, _ ->
            val item = api.dictionaryApi.currencyDictionary.cacheData?.getItem(
                "id",
                null,
                "items",
                position
            )
            item?.let { callback.invoke(item) }
            dialog.hide()
        }
    }.show()
}

// The same functions in the form that some callers write: the receiver as first argument.
@JvmName("appendPriceTextOf") fun appendPriceText(styler: CharsStyler, number: Any?, currencyCode: String?, textSize: Int, color: Int, style: DataPriceStyle = DataPriceStyle()) =
    styler.appendPriceText(number, currencyCode, textSize, color, style)
/**
 * These JvmNames are needed because each function has the same JVM signature as the extension it
 * delegates to.
 */
@JvmName("getCurrencySymbolOf") fun getCurrencySymbol(currency: DataResultDynamic, textSize: Int, color: Int) = currency.getCurrencySymbol(textSize, color)
@JvmName("getCurrencyNameOf") fun getCurrencyName(currency: DataResultDynamic) = currency.getCurrencyName()
@JvmName("getCurrencyDigitsFormatOf") fun getCurrencyDigitsFormat(currency: DataResultDynamic?) = currency.getCurrencyDigitsFormat()

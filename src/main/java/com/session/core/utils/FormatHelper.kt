/*
 * Turns numbers into display strings for distances, prices and compact counters, and parses typed
 * numbers back. Formatting goes through getPrice, which tries the Russian locale, then the default
 * locale, then plain concatenation; getDistance and formatCounter reuse the Double overload.
 */
package com.session.core.utils

import android.annotation.SuppressLint
import android.text.InputFilter
import android.text.Spanned
import com.session.core.extensions.getStr
import java.util.Locale
import java.util.regex.Pattern
import kotlin.math.abs

object FormatHelper {
    @delegate:SuppressLint("ConstantLocale")
    private val localeRU: Locale? by lazy {
        try {
            Locale("ru")
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * The greedy group keeps all but one trailing zero, so ,1200 becomes ,120.
     */
    private fun removeTrailingZeros(str: String) = str.replace(
        Regex("([.,][0-9]{2,})(0+$)")
    ) { match: MatchResult -> match.groupValues[1] }

    /**
     * Takes kilometres: under 1 km gives truncated metres (0.4567 gives 456), under 10 km one
     * decimal, otherwise rounded whole kilometres.
     */
    fun getDistance(distance: Double): String {
        val distanceInM = distance * 1000

        val sKm = getStr("unit_km")
        val sDistanceKmTemp = getPrice(distance, 0)

        return when {
            distanceInM < 1000 -> "${distanceInM.toInt()} ${getStr("unit_meter")}"
            distance < 10 -> "%.1f $sKm".format(distance)
            else -> "$sDistanceKmTemp $sKm"
        }
    }

    fun getPrice(amount: Int?): String {
        if (amount == null) return ""
        try {
            return String.format(localeRU!!, "%,d", amount)
        } catch (e: Exception) {
        }
        try {
            return String.format("%,d", amount)
        } catch (e: Exception) {
        }
        return "" + amount
    }

    fun getPrice(amount: Long?): String {
        if (amount == null) return ""
        try {
            return String.format(localeRU!!, "%,d", amount)
        } catch (e: Exception) {
        }
        try {
            return String.format("%,d", amount)
        } catch (e: Exception) {
        }
        return "" + amount
    }

    @JvmOverloads
    fun getPrice(amount: Double?, roundMode: Int = 2): String {
        val default = "%1\$,.${roundMode}f"
        if (amount == null) return ""

        val cost = try {
            val costLocalized = String.format(localeRU!!, default, amount)
            val costCorrectedDots = costLocalized.replace('\u00A0', ' ')
            // Drops an all-zero fraction, so 5.0 gives 5, and turns the -0 that -0.004 yields at
            // two decimals into 0.
            costCorrectedDots.replace(Regex("[.,]0+$"), "").let { if (it == "-0") "0" else it }
        } catch (e: Exception) {
            try {
                String.format(default, amount)
            } catch (e: Exception) {
                return "" + amount
            }
        }
        // Every comma becomes a dot, so 12.5 formats as 12,50 in Russian and returns 12.50.
        return (if (roundMode > 2) removeTrailingZeros(cost) else cost).replace(",", ".")
    }

    /**
     * A minus sign is stripped, so -5 parses as 5.0; text with two dots or no digits gives null.
     */
    fun parse(str: String): Double? {
        return str.replace(",", ".").replace(Regex("[^0-9\\.]"), "").toDoubleOrNull()
    }

    class DecimalDigitsInputFilter(digitsBeforeZero: Int, digitsAfterZero: Int) : InputFilter {
        /**
         * A bound below 1 makes a negative repetition range, compile throws, and every edit is
         * then accepted.
         */
        private val mPattern = try {
            Pattern.compile("[0-9]{0," + (digitsBeforeZero - 1) + "}+((\\.[0-9]{0," + (digitsAfterZero - 1) + "})?)||(\\.)?")
        } catch (e: Throwable) {
            null
        }

        @Override
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            // Matches dest, the text before this edit; returning empty text rejects the typed
            // source, null keeps it.
            val matcher = mPattern?.matcher(dest)
            if (!(matcher?.matches() ?: return null)) return ""
            return null
        }
    }

    /**
     * 1500 gives 1.5K, and 2000 gives 2K once getPrice drops the zero fraction.
     */
    fun formatCounter(counter: Int): String {
        val absC = abs(counter)
        return when {
            absC < 1000 -> counter.toString()

            absC < 1000000 -> "${getPrice(counter / 1000.0, 1)}K"

            else -> "${getPrice(counter / 1000000.0, 1)}M"
        }
    }
}

fun priceText(amount: Double, roundMode: Int = 2): String = FormatHelper.getPrice(amount, roundMode)

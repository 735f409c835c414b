/*
 * Builds the two text layouts shown under a gift: its name, trimmed to a line limit, and a status
 * line about when the gift runs. createGiftTexts makes the name layout and calls
 * createGiftDateText, which picks the wording and color from the date_from and date_to fields
 * against the current time and lays the text out either without a width or wrapped to the given
 * width.
 */
package com.session.market.ui.store.main.showcase.gift

import android.text.format.DateUtils
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.getStr
import com.session.core.extensions.wrap
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.TimeUtils
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.string

private fun createGiftDateText(
    dynamic: DataResultDynamic.DataItemDynamic,
    width: Int,
    dateTextSize: Int,
    unbounded: Boolean,
): StaticLayoutWrapper {
    // Both dates are parsed from ISO-like strings with a numeric zone offset; a field that is
    // absent yields null.
    val dateFrom = dynamic.getDate("yyyy-MM-dd'T'HH:mm:ssZ", "date_from")
    val dateTo = dynamic.getDate("yyyy-MM-dd'T'HH:mm:ssZ", "date_to")
    val now = TimeUtils.getNow()
    // Before the start date the status says when it starts, in purple; otherwise any end date
    // gives a red finishes line, even when that date has passed; with neither the plain label is
    // used.
    val (dateText, textColor) = when {
        dateFrom != null && now < dateFrom -> {
            getStr("gift_starts") + " " +
                DateUtils.getRelativeTimeSpanString(
                    dateFrom.time, now.time, 60_000L,
                    DateUtils.FORMAT_ABBREV_MONTH or DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR
                ) to 0xFF613BFE.toInt()
        }

        dateTo != null -> {
            getStr("gift_finishes") + " " +
                DateUtils.getRelativeTimeSpanString(
                    dateTo.time, now.time, 60_000L,
                    DateUtils.FORMAT_ABBREV_MONTH or DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR
                ) to 0XFFD55745.toInt()
        }

        else -> {
            getStr("gift_actual") to 0XFF613BFE.toInt()
        }
    }

    // Unbounded keeps the date on its natural width; otherwise it wraps at width.
    return if (unbounded) {
        Paints.GetSL(dateText, "OpenSans-Regular.ttf", dateTextSize, textColor).wrap()
    } else {
        Paints.GetSL(dateText, width, "OpenSans-Regular.ttf", dateTextSize, textColor).wrap()
    }
}

fun createGiftTexts(
    data: DataResultDynamic.DataItemDynamic,
    width: Int,
    nameLimitLines: Int = 2,
    nameTextSize: Int = 15,
    dateTextSize: Int = 14,
    unbounded: Boolean = true,
): Pair<StaticLayoutWrapper, StaticLayoutWrapper> {
    // A missing name becomes an empty string, drawn in black semibold and cut to nameLimitLines
    // lines at width.
    val nameSl = ImageDrawer2.trimChars(
        data.string("name") ?: "",
        nameLimitLines,
        Paints.CreatePaint("OpenSans-SemiBold.ttf", nameTextSize, 0xff000000.toInt()),
        width
    ).wrap()
    val dateSl = createGiftDateText(data, width, dateTextSize, unbounded)
    return nameSl to dateSl
}

/*
 * Turns message strings into styled Spannables. Sticker tokens such as {[cats,3]} become image
 * spans, and a string that is only a media URL becomes one image span. Links get colored URL
 * spans, and currency codes are swapped for drawable symbols. getWithStickersMediaAndLinks is the
 * combined entry point: it tries the media path first, then sticker parsing, then link spans on
 * the built result. isStickerOnly decides both sticker size and whether link spans are skipped.
 * Smaller helpers check URL types and emails, repeat, trim and split strings, and send a referral
 * once per distinct value.
 */
package com.session.core.extensions

import android.net.Uri
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import android.webkit.URLUtil
import com.session.core.api.RequestStickerCollections
import com.session.core.drawable.BitmapPaintGetterSpanned
import com.session.core.interfaces.api
import com.session.core.ui.ResourceSymbol
import com.session.core.utils.CurrencyUtils
import com.session.core.utils.DrawableSmile
import com.session.core.utils.MyLinkify
import com.session.core.utils.PickFileHelper
import com.session.core.utils.Tests
import com.garraria.CharsStyler
import com.garraria.Logger
import com.garraria.strings.ColoredUrlSpan
import java.util.regex.Pattern

/**
 * Obtained through threadLocalLazy; each caller builds its own Matcher from it, as getWithStickers
 * and isStickerOnly do.
 */
val stickerPattern by threadLocalLazy {
    Pattern.compile(stickerPatternString)
}
/**
 * Matches a token such as {[cats,3]}: group 1 is the name (word characters or hyphens), group 2
 * the decimal number.
 */
const val stickerPatternString = "\\{\\[([\\w-]+),(\\d+)\\]\\}"

val stickerRegex by threadLocalLazy { stickerPatternString.toRegex() }
@JvmName("stickerRegexOf") fun getStickerRegex() = stickerRegex

fun createKicksSymbol(size: Int, color: Int): ResourceSymbol =
    ResourceSymbol(null, "kicks_currency_svg", size, 1.05f, color).apply { scale = 1.2f }

fun createSessiaSymbol(size: Int, color: Int): ResourceSymbol =
    ResourceSymbol(null, "ic_sessia_currency_svg", size, 1f, color).apply { scale = 1.4f }

/**
 * Puts an image span and a ColoredUrlSpan over the full URL text, so the media shows as a picture
 * while still acting as a link; any throwable is logged and plain text is returned.
 */
private fun createWithImageOrVideo(view: View, s: String) : SpannableStringBuilder {
    try {
        val ssb = SpannableStringBuilder()
        ssb.append(s)
        val drawable = DrawableSmile(view, s)
        ssb.setSpan(ImageSpan(drawable, s), 0, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.setSpan(ColoredUrlSpan(s, 0), 0, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return ssb
    } catch (e:Throwable) {
        Logger.send(e)
        return SpannableStringBuilder(s)
    }
}

/**
 * Returns null unless the whole string is a URL or path whose extension is in
 * PickFileHelper.allFormats, which lets getWithStickersMediaAndLinks fall through to sticker and
 * link handling.
 */
fun String.getImageOrVideoOnlySpannable(parent: View): SpannableStringBuilder? {
    if (!isMediaUrl(PickFileHelper.allFormats)) return null

    return createWithImageOrVideo(parent, this)
}

fun String.currencySymbol(
    size: Int,
    color: Int,
    searchDict: Boolean = true,
): CharSequence {
    // When this flag is set, every code, known or not, shows the kicks symbol.
    if (Tests.AllCurrenciesKicks)
        return createKicksSymbol(size, color)
    return when (this) {
        "SESSIA", "SESSIA_PAYOUT" ->
            createSessiaSymbol(size, color)
        "KICKS_SESSIA", "KICKS", "KICKS_SESSIA_PAYOUT" ->
            createKicksSymbol(size, color)
        else -> {
            // A lookup that throws counts as no symbol, so the code text itself is styled and
            // shown.
            val symbol =
                try {
                    CurrencyUtils.getCurrencySymbol(this, searchDict)
                } catch (e: Throwable) {
                    null
                }
            (symbol ?: this).let { CharsStyler.simple(it, size, color) }
        }
    }
}

/**
 * Walks sticker matches left to right, appending the gap text and then the token, with a span over
 * the token's own characters. A string that is exactly one sticker uses big URLs and
 * sizes.stickerSize; otherwise small URLs and sizes.smileSize. Any exception is logged and the
 * unstyled text returned.
 */
fun String.getWithStickers(parent: View, sizes: DataStickersSizes = DataStickersSizes()): SpannableStringBuilder {

    try {
        val m = stickerPattern.matcher(this)
        val ssb = SpannableStringBuilder()
        var prev = 0
        // Any '<' makes every gap go through Html.fromHtml, with newlines turned into <br/>
        // because HTML parsing would otherwise fold them into spaces.
        val isHtml = contains("<")
        val withBigStickers = isStickerOnly()
        while (m.find()) {
            if (isHtml) {
                val copy = this.substring(prev, m.start())
                ssb.append(Html.fromHtml(copy.replace("\n", "<br/>")))
            } else {
                val copy = this.substring(prev, m.start())
                ssb.append(copy)
            }
            val smile = if (withBigStickers)
                RequestStickerCollections.getBigUrl(m.group(1), m.group(2).toInt())
            else
                RequestStickerCollections.getSmallUrl(m.group(1), m.group(2).toInt())
            val where = ssb.length
            // The raw token stays as the spanned characters, e.g. {[cats,3]} occupies 10 chars
            // that the drawable is drawn over.
            ssb.append(m.group())
            val drawable = DrawableSmile(
                parent,
                smile,
                withBigStickers,
                if (withBigStickers) sizes.stickerSize else sizes.smileSize
            )
            val span = if (withBigStickers) {
                ImageSpan(drawable, smile)
            } else {
                BitmapPaintGetterSpanned.MyImageSpan(drawable, true)
            }
            ssb.setSpan(span, where, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            prev = m.end()
        }

        // Appends the text after the last sticker, or the whole string when none matched.
        if (isHtml) {
            val copy = if (prev < this.length) this.substring(prev) else ""
            ssb.append(Html.fromHtml(copy.replace("\n", "<br/>")))
        } else {
            if (prev < this.length) {
                val copy = this.substring(prev)
                ssb.append(copy)
            }
        }

        return ssb
    } catch (e: Exception) {
        Logger.send(e)
    }
    return SpannableStringBuilder(this)
}

fun String.getWithLinks(color: Int) : CharSequence {
    val ssb = SpannableStringBuilder(this)
    // A sticker-only string gets no link spans, so its token is never colored as a link.
    if (!isStickerOnly()) {
        for (link in MyLinkify.findLinks(ssb, 63))
            ssb.setSpan(
                ColoredUrlSpan(link.url, color),
                link.start,
                link.end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
    }
    return ssb
}

/**
 * Returns the lone-media result untouched if there is one; otherwise link search runs on the
 * sticker-built text, which is already HTML-parsed.
 */
fun String.getWithStickersMediaAndLinks(parent: View, color: Int) : SpannableStringBuilder {
    getImageOrVideoOnlySpannable(parent)?.let { return it }
    return getWithStickers(parent).apply {
        if (!isStickerOnly()) {
            for (link in MyLinkify.findLinks(this, 63))
                setSpan(
                    ColoredUrlSpan(link.url, color),
                    link.start,
                    link.end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
        }
    }
}

fun String.isStickerOnly(): Boolean {
    val m = stickerPattern.matcher(this)
    // True only when the first match spans the whole string and its name is not smile: {[cats,3]}
    // is true, while "hi {[cats,3]}" and {[smile,3]} are false.
    return m.find() && m.start() == 0 && m.end() == length && m.group(1) != "smile"
}

/**
 * Splits the text into plain pieces and code pieces, then appends them to a CharsStyler with codes
 * swapped for symbols.
 */
fun String.insertCurrencySymbols(
    size: Int,
    color: Int
): CharSequence {
    val parts = ArrayList<String>()
    parts.add(this)

    // Splits part i around each occurrence of symbol, inserting the code as its own entry. It
    // skips parts equal to symbol, check or check2, so KICKS_SESSIA is never broken up by KICKS or
    // SESSIA. A blank piece after a code is dropped, but the piece before the first code is kept
    // even if empty.
    fun ArrayList<String>.insertSymbol(
        s: String,
        i: Int,
        symbol: String,
        check: String? = null,
        check2: String? = null
    ): Boolean {
        if (s != symbol && s.contains(symbol) && check != s && check2 != s) {
            this.removeAt(i)
            val split = s.split(symbol)
            var offset = 1
            this.add(i, split[0])
            for (ii in 1 until split.size) {
                this.add(i + offset, symbol)
                offset++
                if (split[ii].isNotBlank())
                    this.add(i + offset, split[ii]).also { offset++ }

            }
            return true
        }
        return false
    }

    // split the parts around currency codes until nothing changes
    while (true) {
        var i = 0
        var filtered = false
        while (i < parts.size) {
            val p = parts[i]
            // Longer codes are tried first, and the scan restarts after each change because
            // indexes shifted. "10 KICKS and 5 SESSIA" becomes ["10 ", "KICKS", " and 5 SESSIA"],
            // then ["10 ", "KICKS", " and 5 ", "SESSIA"], and the next pass changes nothing.
            filtered = p != "KICKS_SESSIA_PAYOUT" && (parts.insertSymbol(p, i, "KICKS_SESSIA_PAYOUT")
                    || parts.insertSymbol(p, i, "KICKS_SESSIA")
                    || parts.insertSymbol(p, i, "SESSIA_PAYOUT")
                    || parts.insertSymbol(p, i, "KICKS", "KICKS_SESSIA", "SESSIA_PAYOUT")
                    || parts.insertSymbol(p, i, "SESSIA", "KICKS_SESSIA", "SESSIA_PAYOUT"))
            if (filtered) {
                break
            }

            i++
        }
        if (!filtered)
            break
    }
    // One part means no code was found, so the original string is returned unstyled.
    if (parts.size == 1)
        return this
    return CharsStyler.create().apply {
        parts.forEach {
            append(when (it) {
                "SESSIA", "SESSIA_PAYOUT" -> createSessiaSymbol(size, color)
                "KICKS_SESSIA", "KICKS", "KICKS_SESSIA_PAYOUT" -> createKicksSymbol(size, color)
                else -> it
            })
        }
    }.get()
}

fun String.isImageUrl(): Boolean {
    return isMediaUrl(PickFileHelper.imageFormats)
}
fun String.isVideoUrl(): Boolean {
    return isMediaUrl(PickFileHelper.videoFormats)
}
fun String.isMediaUrl(): Boolean {
    return isMediaUrl(PickFileHelper.allFormats)
}

/**
 * Also rejects any newline or space, so free text that merely starts with a URL is not taken as
 * one.
 */
private fun String.isValidUrl(): Boolean =
    URLUtil.isValidUrl(this) && !contains("\n") && !contains(" ")

/**
 * Accepts full URLs and paths starting with '/'. The extension runs from the last '.' of the
 * encoded path, dot included, so "/a/b.jpg?x=1" checks ".jpg" against formats; a path without a
 * dot is never media.
 */
private fun String.isMediaUrl(formats: Array<String>): Boolean {
    if (!isValidUrl() && !startsWith("/"))
        return false
    val path = try {
        Uri.parse(this).encodedPath ?: this
    } catch (e: Exception) {
        e.printStackTrace()
        this
    }
    if (path.contains(".")) {
        val extension = path.substring(path.lastIndexOf("."))
        return with(PickFileHelper) { extension.startWithAnyOf(formats) }
    }
    return false
}

/**
 * Joins n copies with splitter between them: "ab".repeatWith(3, ", ") gives "ab, ab, ab" in a
 * builder presized to 2*3 + 2*2 = 10 chars. Empty text with n >= 2 gives "" without splitters.
 */
fun CharSequence.repeatWith(n: Int, splitter: String): String {
    require(n >= 0) { "Count 'n' must be non-negative, but was $n." }
    return when (n) {
        0 -> ""
        1 -> {
            this.toString()
        }
        else -> {
            val length = this.length
            if (length == 0)
                return ""
            if (length == 1 && splitter.isEmpty()) {
                val single = this[0]
                return String(CharArray(n) { single })
            }
            val sb = StringBuilder(length * n + splitter.length * (n - 1))
            sb.append(this)
            for (i in 1..n -1) {
                sb.append(splitter)
                sb.append(this)
            }
            sb.toString()
        }
    }
}

fun String.withMaxLength(maxCount: Int): String {
    var result = this
    if (result.length > maxCount)
        result = result.substring(0, maxCount)
    return result
}

/**
 * "  hi " gives "hi" and "   " gives null.
 */
fun String.notEmpty(): String? {
    val value = trim().toString()
    return if (value.isBlank())
        null
    else
        value
}

fun CharSequence.notEmpty(): CharSequence? {
    val value = trim()
    return if (value.isBlank())
        null
    else
        value
}

fun CharSequence.isValidEmail(): Boolean {
    val expression = "^[a-zA-Z0-9.!#\$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))\$"
    val matcher = Pattern.compile(expression).matcher(this)
    return matcher.matches()
}

/**
 * Shared by every sendReferal call in the process.
 */
private var lastSentReferal : String? = null

/**
 * Sends only when the value differs from the last one sent; alternating values each send again.
 */
fun String.sendReferal() {
    if (lastSentReferal != this) {
        lastSentReferal = this
        api.userApi.postReferal.Send(*Args(this))
    }
}

/**
 * Splits on one char without regex and keeps empty tokens: "a,,b," gives ["a", "", "b", ""], and
 * "" gives [""].
 */
fun String.splitTokenizer(char: Char): List<String> {
    val result = ArrayList<String>()
    var tokenStart = 0
    val chars = this.toCharArray()
    val total = length
    for (p in 0 until total) {
        if (chars[p] == char) {
            result.add(this.substring(tokenStart, p))
            tokenStart = p + 1
        }
    }
    result.add(this.substring(tokenStart, total))
    return result
}

// The same functions in the form that some callers write: the receiver as first argument.
@JvmName("sendReferalOf") fun sendReferal(referal: String) = referal.sendReferal()
@JvmName("notEmptyOf") fun notEmpty(text: String) = text.notEmpty()
@JvmName("isImageUrlOf") fun isImageUrl(url: String) = url.isImageUrl()
@JvmName("isVideoUrlOf") fun isVideoUrl(url: String) = url.isVideoUrl()
@JvmName("getWithStickersOf") fun getWithStickers(text: String, parent: View, sizes: DataStickersSizes = DataStickersSizes()) = text.getWithStickers(parent, sizes)
@JvmName("getWithStickersMediaAndLinksOf") fun getWithStickersMediaAndLinks(text: String, parent: View, color: Int) = text.getWithStickersMediaAndLinks(parent, color)

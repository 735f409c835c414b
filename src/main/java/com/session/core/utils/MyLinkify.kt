package com.session.core.utils

import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.util.Patterns
import android.view.MotionEvent
import android.widget.TextView
import com.session.core.Urls
import com.garraria.strings.ColoredUrlSpan
import java.util.regex.Pattern

/**
 * Finds links in text, as android.text.util.Linkify does, plus the app's own #tags and @users.
 * Mask bits: [WEB_URLS], [EMAIL_ADDRESSES], [PHONE_NUMBERS], [HASH_TAGS], [USER_TAGS]. A tapped
 * link goes through Urls.runAnyUrl, so in-app handlers see it first.
 */
object MyLinkify {
    const val WEB_URLS = 1
    const val EMAIL_ADDRESSES = 2
    const val PHONE_NUMBERS = 4
    const val MAP_ADDRESSES = 8
    const val HASH_TAGS = 16
    const val USER_TAGS = 32

    private val hashTag = Pattern.compile("(?<![\\p{L}\\p{N}_#])#[\\p{L}\\p{N}_]+")
    private val userTag = Pattern.compile("(?<![\\p{L}\\p{N}_@.])@[A-Za-z0-9_.]*[A-Za-z0-9_]")
    private val scheme = Regex("^[A-Za-z][A-Za-z0-9+.-]*://")

    /**
     * The links in the text, in order and without overlaps (the longer of two overlapping wins).
     * Address finding (MAP_ADDRESSES) is not done.
     */
    fun findLinks(text: CharSequence, mask: Int): List<LinkSpec> {
        val found = ArrayList<LinkSpec>()
        fun scan(pattern: Pattern, url: (String) -> String?) {
            val m = pattern.matcher(text)
            while (m.find()) {
                val u = url(m.group()) ?: continue
                found += LinkSpec().apply { this.url = u; start = m.start(); end = m.end() }
            }
        }
        if (mask and WEB_URLS != 0) scan(Patterns.WEB_URL) { if (scheme.containsMatchIn(it)) it else "http://$it" }
        if (mask and EMAIL_ADDRESSES != 0) scan(Patterns.EMAIL_ADDRESS) { "mailto:$it" }
        if (mask and PHONE_NUMBERS != 0) scan(Patterns.PHONE) { s -> s.filter { it.isDigit() || it == '+' }.takeIf { d -> d.count { it.isDigit() } >= 5 }?.let { "tel:$it" } }
        if (mask and HASH_TAGS != 0) scan(hashTag) { it }
        if (mask and USER_TAGS != 0) scan(userTag) { it }

        found.sortWith(compareBy<LinkSpec> { it.start }.thenByDescending { it.end })
        val result = ArrayList<LinkSpec>()
        for (link in found) {
            val last = result.lastOrNull()
            if (last == null || link.start >= last.end) result += link
            else if (link.end - link.start > last.end - last.start) result[result.size - 1] = link
        }
        return result
    }

    /** Removes the link spans from the text. */
    fun removeLinks(text: Spannable) {
        text.getSpans(0, text.length, URLSpan::class.java).forEach { text.removeSpan(it) }
    }

    /**
     * Marks the links of the text view's text in the given color and makes them tappable. False
     * when there is none.
     */
    fun addLinks(text: TextView, color: Int, mask: Int): Boolean {
        val links = findLinks(text.text, mask)
        if (links.isEmpty()) return false
        val spannable = text.text as? Spannable ?: SpannableString.valueOf(text.text)
        removeLinks(spannable)
        links.forEach { spannable.setSpan(ColoredUrlSpan(it.url, color), it.start, it.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
        if (text.text !== spannable) text.text = spannable
        addLinkMovementMethod(text)
        return true
    }

    /** Makes the link spans of the text view tappable, unless it already has a link movement. */
    fun addLinkMovementMethod(text: TextView) {
        if (text.movementMethod !is LinkMovementMethod && text.linksClickable)
            text.movementMethod = movement
    }

    private val movement = object : LinkMovementMethod() {
        override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_UP) {
                val layout = widget.layout ?: return super.onTouchEvent(widget, buffer, event)
                val x = event.x.toInt() - widget.totalPaddingLeft + widget.scrollX
                val y = event.y.toInt() - widget.totalPaddingTop + widget.scrollY
                val offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x.toFloat())
                val span = buffer.getSpans(offset, offset, URLSpan::class.java).firstOrNull()
                if (span != null && Urls.runAnyUrl(widget.context, span.url)) return true
            }
            return super.onTouchEvent(widget, buffer, event)
        }
    }
}

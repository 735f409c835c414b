/*
 * Builds styled text by chaining calls. size, color and typeface set the current style. text
 * appends a string and applies that style to just the new range. The style stays in effect for
 * later appends until it is changed. link adds a URL span, line adds a newline and space adds a
 * sized gap.
 */
package com.garraria

import android.content.res.ColorStateList
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import com.garraria.strings.ColoredUrlSpan

class StyledTextBuilder : SpannableStringBuilder() {

	private var typeface: String? = null
	var fontSize: Int? = null
		private set
	var color: Int? = null
		private set

	override val length: Int
		get() = super.length

	override fun get(index: Int): Char = super.get(index)

	fun color(color:Int?) =
		this.apply {
			this.color = color
		}

	private var boldFake=false

	fun typeface(typeface:String?) =
		this.apply {
			this.typeface = typeface
		}

	fun size(size: Int?) =
		this.apply {
			this.fontSize = size
		}

	fun text(text: CharSequence?): StyledTextBuilder {
		// Null or empty text is skipped, so no zero-length spans are created.
		if (text == null || text.isEmpty()) return this
		// fontSize is converted through realSize before it is used as the span's size.
		val textSize = fontSize?.realSize?.toInt()
		val color = this.color
		val typeface = this.typeface
		val start = length
		append(text)
		val end = length
		// One TextAppearanceSpan carries size, color and style; a missing size is passed as -1 and
		// a color becomes a single-entry ColorStateList.
		if (textSize != null || color!=null||boldFake) {
			// SPAN_EXCLUSIVE_EXCLUSIVE keeps later appends from inheriting this span.
			setSpan(
				android.text.style.TextAppearanceSpan(
					null,if (boldFake) Typeface.BOLD else  Typeface.NORMAL,
					textSize ?: -1,
					color?.let { ColorStateList(arrayOf(intArrayOf(0)), intArrayOf(it)) },
					null
				), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
			)
		}
		if (typeface!=null){
			setSpan(CharsStyler.CustomTypefaceSpan(FontCache.Get(typeface)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
		}
		return this
	}

	/**
	 * Spans exactly the range text() appended; a null link uses the text itself as the URL, and
	 * the span takes the current color.
	 */
	fun link(text: CharSequence, link: String?) =
		this.apply {
			val start = length
			text(text)
			val end = length
			if (end > start) setSpan(ColoredUrlSpan(link ?: text.toString(), color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
		}
	fun line() =
		this.apply {
			append("\n")
		}
	/**
	 * Appends two newlines and sizes only the last one in pixels, so the gap height follows size.
	 */
	fun space(size: Int) =
		this.apply {
			append("\n\n")
			setSpan(
				AbsoluteSizeSpan(size, false),
				length - 1, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
			)
		}
}

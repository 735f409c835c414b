package com.garraria

import android.text.Editable
import android.text.Spanned
import org.xml.sax.Attributes

/**
 * This HTML as styled text, with every tag handed to handler first (see HtmlParser).
 */
fun String.buildSpannedText(handler: (isStart: Boolean, tagName: String?, output: Editable, attributes: Attributes) -> Boolean): Spanned =
    HtmlParser.buildSpannedText(this) { opening, tag, output, attributes -> handler(opening, tag, output, attributes) }

/** The attribute's value; throws NoSuchElementException when the tag has no such attribute. */
fun getValue(attributes: Attributes, name: String): String =
    attributes.getValue(name) ?: throw NoSuchElementException(name)

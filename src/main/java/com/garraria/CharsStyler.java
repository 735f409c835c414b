/*
 * Builds styled text for Android by appending runs of characters to one SpannableStringBuilder and
 * spanning each run with its own size, colour, typeface style, font, underline or strikethrough.
 * The fields start and end track the bounds of the run just appended, and each styled append
 * leaves start at the builder's length so the next run begins there. The static factories make a
 * new instance and do one append. The get method hands back the builder. Fonts are drawn through
 * the nested span, which fakes any bold or italic the new font lacks.
 */
package com.garraria;

import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.StrikethroughSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;

public class CharsStyler {

    /**
     * Offset where the next appended run begins. Every append method leaves it equal to
     * builder.length().
     */
    int start = 0;
    /**
     * Exclusive end of the run just appended. The underline and strike methods read it after their
     * inner append has set it.
     */
    int end = 0;

    /**
     * A single builder holds all appended text. Its spans use SPAN_EXCLUSIVE_EXCLUSIVE, so text
     * appended later does not take on an earlier run's style.
     */
    SpannableStringBuilder builder = new SpannableStringBuilder();

    public static CharsStyler create() {
        return new CharsStyler();
    }

    public static CharsStyler create(CharSequence text) {
        return new CharsStyler().append(text);
    }

    public static CharsStyler createWithStyle(CharSequence text, int style) {
        return new CharsStyler().appendWithStyle(text, style);
    }

    public static CharsStyler createWithSize(CharSequence text, int size) {
        return new CharsStyler().appendWithSize(text, size);
    }

    public static CharsStyler create(CharSequence text, int color) {
        return new CharsStyler().append(text, color);
    }

    public static CharsStyler create(CharSequence text, int size, int color) {
        return new CharsStyler().append(text, size, color);
    }

    public static CharsStyler create(CharSequence text, int size, int color, int style) {
        return new CharsStyler().append(text, size, color, style);
    }

    /**
     * Returns the Spanned at once for callers that need only one coloured run.
     */
    public static Spanned simple(CharSequence text, int color) {
        return new CharsStyler().append(text, color).get();
    }

    public static Spanned simple(CharSequence text, int size, int color) {
        return new CharsStyler().append(text, size, color).get();
    }

    public CharsStyler appendBold(CharSequence text) {
        return appendWithStyle(text, Typeface.BOLD);
    }

    public CharsStyler appendBold(CharSequence text, int color) {
        return appendWithColorAndStyle(text, color, Typeface.BOLD);
    }

    public CharsStyler appendBold(CharSequence text, int size, int color) {
        return append(text, size, color, Typeface.BOLD);
    }

    /**
     * Appends a newline carrying the given text size, so that line break is sized like the text
     * around it.
     */
    public CharsStyler appendLine(int size) {
        return appendWithSize("\n", size);
    }

    public CharsStyler appendBoldWithSize(CharSequence text, int size) {
        // Every size given in a pixel-taking span is first passed through ScreenUtils.getRealSize
        // and cast to int. Colour-only and style-only appends skip this step.
        size = (int) ScreenUtils.getRealSize(size);
        TextAppearanceSpan span = new TextAppearanceSpan(null, Typeface.BOLD,
                size, null, null);
        builder.append(text);
        end = builder.length();
        // Example: with "ab" already in the builder, start is 2. Appending "cd" sets end to 4 and
        // spans 2..4, then start becomes 4.
        builder.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        start = builder.length();
        return this;
    }

    public CharsStyler append(CharSequence text, int size, int color) {
        return append(text, size, color, Typeface.NORMAL);
    }

    public CharsStyler appendWithColorAndStyle(CharSequence text, int color, int style) {
        // A size of 0 here, like the -1 used elsewhere, is not positive, so TextAppearanceSpan
        // leaves the current text size alone and only the colour and style apply.
        TextAppearanceSpan span = new TextAppearanceSpan(null, style, 0,
                new ColorStateList(new int[][]{new int[]{0}}, new int[]{color}), null);
        builder.append(text);
        end = builder.length();
        builder.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        start = builder.length();
        return this;
    }

    public CharsStyler appendWithStyle(CharSequence text, int style) {
        TextAppearanceSpan span = new TextAppearanceSpan(null, style, -1, null, null);
        builder.append(text);
        end = builder.length();
        builder.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        start = builder.length();
        return this;
    }

    public CharsStyler appendWithSize(CharSequence text, int size) {
        size = (int) ScreenUtils.getRealSize(size);
        TextAppearanceSpan span = new TextAppearanceSpan(null, Typeface.NORMAL,
                size, null, null);
        builder.append(text);
        end = builder.length();
        builder.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        start = builder.length();
        return this;
    }

    public CharsStyler append(CharSequence text, int size, int color, int style) {
        size = (int) ScreenUtils.getRealSize(size);
        TextAppearanceSpan span = new TextAppearanceSpan(null, style, size,
                new ColorStateList(new int[][]{new int[]{0}}, new int[]{color}), null);
        builder.append(text);
        end = builder.length();
        builder.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        start = builder.length();
        return this;
    }

    public CharsStyler append(CharSequence text, int color) {
        TextAppearanceSpan span = new TextAppearanceSpan(null, Typeface.NORMAL, 0,
                new ColorStateList(new int[][]{new int[]{0}}, new int[]{color}), null);
        builder.append(text);
        end = builder.length();
        builder.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        start = builder.length();
        return this;
    }

    public CharsStyler append(CharSequence text, String font) {
        // The font is applied by CustomTypefaceSpan. The TextAppearanceSpan beside it has size -1
        // and no colour, so it adds no size or colour.
        TypefaceSpan span = new CustomTypefaceSpan(FontCache.Get(font));
        TextAppearanceSpan span2 = new TextAppearanceSpan(null, Typeface.NORMAL,
                -1, null, null);
        builder.append(text);
        end = builder.length();
        builder.setSpan(span2, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        start = builder.length();
        return this;
    }

    public CharsStyler append(CharSequence text, String font, int color) {
        TypefaceSpan span = new CustomTypefaceSpan(FontCache.Get(font));
        TextAppearanceSpan span2 = new TextAppearanceSpan(null, Typeface.NORMAL,
                -1, new ColorStateList(new int[][]{new int[]{0}}, new int[]{color}), null);
        builder.append(text);
        end = builder.length();
        builder.setSpan(span2, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        start = builder.length();
        return this;
    }

    /**
     * Same as the font-and-colour append, except the size also goes through
     * ScreenUtils.getRealSize.
     */
    public CharsStyler append(CharSequence text, int size, String font, int color) {
        size = (int) ScreenUtils.getRealSize(size);
        TypefaceSpan span = new CustomTypefaceSpan(FontCache.Get(font));
        TextAppearanceSpan span2 = new TextAppearanceSpan(null, Typeface.NORMAL,
                size, new ColorStateList(new int[][]{new int[]{0}}, new int[]{color}), null);
        builder.append(text);
        end = builder.length();
        builder.setSpan(span2, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        start = builder.length();
        return this;
    }

    public CharsStyler appendUnderline(CharSequence text, int size, int color) {
        // The run's start is saved before calling append, because append moves this.start to the
        // new end. Example: with "ab" in the builder and "cd" appended, the underline spans 2..4.
        int start = this.start;
        append(text, size, color, Typeface.NORMAL);
        builder.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    /**
     * Plain text gets no span. Setting both start and end to the new length means a later call to
     * appendStrike with plain text still reads the correct end.
     */
    public CharsStyler append(CharSequence text) {
        builder.append(text);
        start = builder.length();
        end = builder.length();
        return this;
    }

    public CharsStyler appendStrike(CharSequence text) {
        int start = this.start;
        this.append(text);
        builder.setSpan(new StrikethroughSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public CharsStyler appendStrike(CharSequence text, int size, int color) {
        int start = this.start;
        this.append(text, size, color);
        builder.setSpan(new StrikethroughSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public CharsStyler appendStrikeBold(CharSequence text, int size, int color) {
        int start = this.start;
        this.append(text, size, color, Typeface.BOLD);
        builder.setSpan(new StrikethroughSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    /**
     * Returns the live builder rather than a copy, so appends made after this call also change the
     * returned Spanned.
     */
    public Spanned get() {
        return builder;
    }

    /**
     * Only the first occurrence of replaceString is replaced. The local start and end shadow the
     * fields, so the fields keep their values. A null colour makes the span set no colour.
     * Example: in "Total: {n}", replacing "{n}" with "42" swaps offsets 7..10 and spans 7..9.
     */
    public CharsStyler replace(String replaceString, CharSequence newText, int size, Integer color, int style) {
        size = (int) ScreenUtils.getRealSize(size);

        TextAppearanceSpan span = new TextAppearanceSpan(null, style, size,
                color != null ? new ColorStateList(new int[][]{new int[]{0}}, new int[]{color}) : null, null);

        String str = builder.toString();
        int start = str.indexOf(replaceString);
        // A negative index means the string was not found, so the builder is left as it is.
        if (start >= 0) {
            int end = start + replaceString.length();
            builder.replace(start, end, newText);
            builder.setSpan(span, start, start + newText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    /**
     * TypefaceSpan is built with an empty family name, and both overrides set the given Typeface
     * instead. Measuring and drawing therefore use the same font, and the measured width matches
     * what is drawn.
     */
    public static class CustomTypefaceSpan extends TypefaceSpan {

        private final Typeface newType;

        public CustomTypefaceSpan(Typeface type) {
            super("");
            newType = type;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            applyCustomTypeFace(ds, newType);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            applyCustomTypeFace(paint, newType);
        }

        // Fakes the bold/italic of the previous typeface that the new typeface lacks.
        private static void applyCustomTypeFace(Paint paint, Typeface tf) {
            Typeface oldType = paint.getTypeface();
            int oldStyle = oldType == null ? 0 : oldType.getStyle();
            int newStyle = tf.getStyle();

            // Keeps the style bits the old typeface had and the new one lacks. Example: old
            // BOLD_ITALIC (3) and new BOLD (1) give 3 & ~1 = 2, which is ITALIC, so only the skew
            // is applied.
            int fake = oldStyle & ~newStyle;
            if ((fake & Typeface.BOLD) != 0) {
                paint.setFakeBoldText(true);
            }
            if ((fake & Typeface.ITALIC) != 0) {
                // A negative skew slants the glyphs to the right, standing in for italic. The new
                // typeface's own style needs no faking.
                paint.setTextSkewX(-0.25f);
            }
            paint.setTypeface(tf);
        }
    }
}

/*
 * A link span that draws its text underlined and, when a color was given, in that color instead of
 * the default link color.
 */
package com.garraria.strings;

import android.text.TextPaint;
import android.text.style.URLSpan;

public class ColoredUrlSpan extends URLSpan {
    Integer color;


    public ColoredUrlSpan(String url, Integer color) {
        super(url);
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        try {
            if (color != null) {
                ds.setColor(color);
            }
            ds.setUnderlineText(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

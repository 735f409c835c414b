/*
 * TextDrawer is a Drawer that paints a StaticLayout at its bound's top-left, shifted by the
 * padding. Its size is fixed by the text: each layout() call overwrites the BoundLayout width and
 * height with the text size plus padding. Each set variant rebuilds the StaticLayout and drops the
 * layout so it is created again. A color or alpha override is applied to the layout's paint only
 * for the draw call and then restored.
 */
package com.garraria.painter;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

public class TextDrawer extends Drawer {
    StaticLayout sl;
    Integer colorText;

    /**
     * Equals alpha/255 and scales the text paint's own alpha during draw.
     */
    float kAlpha = 1;
    Integer width;

    public TextDrawer(View parent, CharSequence str, int width, TextPaint textPaint, Layout.Alignment align) {
        super(parent);
        set(str, width, textPaint, align);
    }

    public TextDrawer(View parent) {
        super(parent);
    }

    public TextDrawer(View parent, CharSequence str, int width, TextPaint textPaint) {
        this(parent, str, width, textPaint, Layout.Alignment.ALIGN_NORMAL);
    }

    public TextDrawer(View parent, CharSequence str, TextPaint textPaint) {
        super(parent);
        set(str, textPaint);
    }

    /**
     * Requires a prior set call. The View-only constructor leaves sl and width null.
     */
    public int Height() {
        return sl.getHeight() + padTop + padBottom;
    }

    public int Width() {
        return width + padLeft + padRight;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Repeats the visibility check because super.draw returning early does not stop this
        // method.
        if (!isVisible || sl == null)
            return;
        RectF rect = getBound();
        canvas.save();
        canvas.translate(rect.left + padLeft, rect.top + padTop);
        int color_ = 0;
        // The override is undone after drawing, so later draws of the same layout paint start from
        // its original color.
        if (this.colorText != null) {
            color_ = sl.getPaint().getColor();
            sl.getPaint().setColor(this.colorText);
        }
        int oldAlpha = 255;
        // Example: a paint alpha of 255 with a drawer alpha of 128 gives a kAlpha near 0.502, and
        // the text is drawn at 128.
        if (alpha != 255) {
            oldAlpha = sl.getPaint().getAlpha();
            sl.getPaint().setAlpha((int) (oldAlpha * kAlpha));
        }
        sl.draw(canvas);
        if (alpha != 255)
            sl.getPaint().setAlpha(oldAlpha);
        if (this.colorText != null)
            sl.getPaint().setColor(color_);
        canvas.restore();
    }

    @Override
    public BoundLayout layout() {
        // Any size passed to layout(width, height) is replaced here on the next layout() call, and
        // getBound makes that call.
        BoundLayout layout = super.layout();
        layout.height = Height();
        layout.width = Width();
        return layout;
    }

    public void set(CharSequence str, int width, TextPaint textPaint) {
        // Setting layout to null makes the next layout() build it again at the new size. Margins
        // set earlier are lost.
        layout = null;
        this.width = width;
        sl = new StaticLayout(str, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
    }

    public void set(CharSequence str, int width, TextPaint textPaint, Layout.Alignment align) {
        layout = null;
        this.width = width;
        sl = new StaticLayout(str, textPaint, width, align, 1, 0, false);
    }

    @Override
    public void setAlpha(int alpha_) {
        super.setAlpha(alpha_);
        kAlpha = alpha_ / 255.f;
    }

    public void set(CharSequence str, TextPaint textPaint) {
        layout = null;
        // The very large width means lines break only at explicit line breaks. The widest line
        // then gives the width, truncated, so a widest line of 120.6 gives 120.
        sl = new StaticLayout(str, textPaint, 0x7fffffff, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
        float maxLineWidth = 0;
        for (int i = 0; i < sl.getLineCount(); i++)
            maxLineWidth = Math.max(maxLineWidth, sl.getLineWidth(i));
        this.width = (int) maxLineWidth;
    }

    public void setTextColor(Integer colorText) {
        this.colorText = colorText;
    }
}

/*
 * A drop-down style field. A disabled, non-focusable UIEditor shows the text, a custom-drawn
 * chevron sits at the right, and a ripple layer covers the whole view to take clicks. onLayout
 * puts the arrow in a square as tall as the field at its right edge and stretches the click layer
 * over the full bounds. Click, clickable and listener calls go to that layer, and the theme
 * setters restyle the editor, then set the arrow color and its offsets.
 */
package com.session.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.RelativeLayout;

import com.session.core.AppConst;
import com.session.core.extensions.KotlinExtensionsKt;
import com.session.core.ui.shell.IKeyboardCloserExcludeView;
import com.garraria.Paints;
import com.garraria.RealSizes;
import com.garraria.shorts.LPR;

public class UISpinner extends RelativeLayout implements IKeyboardCloserExcludeView {
    UIEditor editor;
    View arrow;
    RippleContainer viewClick;

    /**
     * Length of the chevron from top arm to bottom arm; each arm reaches half of this back from
     * the tip.
     */
    private int arrowSize = AppConst.SizeSpinnerDrawnArrow;

    /**
     * Added to the height before halving, so it moves the tip down by half its value: with a
     * height of 100 and an offset of 26 the tip is at y 63.
     */
    public int arrowTopOffset = 0;
    /**
     * Distance from the arrow view's right edge to the chevron tip.
     */
    private int arrowRightOffset = RealSizes.d6;
    private final int arrowColorGray = 0xff888888;
    private int arrowColor = arrowColorGray;

    private boolean isArrowVisible = true;

    public UISpinner(Context context) {
        super(context);

        this.editor = new UIEditor(context);
        // The editor takes no focus and no input; taps fall on the click layer stacked above it.
        editor.setFocusable(false);
        editor.setEnabled(false);
        editor.setSingleLine(false);
        // Right padding keeps the text clear of the chevron.
        editor.setOffsetRightPadding(RealSizes.d24);
        addView(editor, LPR.createMW().get());

        arrow = new View(context) {
            protected void onDraw(Canvas canvas) {
                if (isArrowVisible) {
                    // With an arrowSize of 12 and an offset of 6 on a view 48 wide, the tip is at
                    // x 42 and the arms end at x 36, 6 above and below, drawing a ">" shape.
                    final int mid = arrowSize / 2;
                    final int x = getMeasuredWidth() - arrowRightOffset;
                    final int y = (getMeasuredHeight() + arrowTopOffset) / 2;

                    // StrokePaint is shared, so its color and width are set again before each
                    // draw.
                    Paint p = Paints.StrokePaint;
                    p.setColor(arrowColor);
                    p.setStrokeWidth(RealSizes.f1);
                    canvas.drawLine(x, y, x - mid, y - mid, p);
                    canvas.drawLine(x, y, x - mid, y + mid, p);
                }
            }

        };
        // Added at size 0; onLayout measures it and places it.
        addView(arrow, LPR.create(0).get());

        viewClick = new RippleContainer(context);
        viewClick.setWhiteHighlight();
        // Added last, so it is drawn above the editor and the arrow and receives touches first.
        addView(viewClick, LPR.create(0).get());
    }

    protected void drawableStateChanged() {
        super.drawableStateChanged();
    }

    public UIEditor getEditor() {
        return editor;
    }

    public int getGravity() {
        return editor.getGravity();
    }

    public CharSequence getText() {
        return editor.getText().toString();
    }

    /**
     * Runs after RelativeLayout has placed the editor. For w 300 and h 48 the arrow gets the box
     * from 252 to 300, and the click layer gets the whole 300 by 48.
     */
    protected void onLayout(boolean inside, int x1, int y1, int x2, int y2) {
        super.onLayout(inside, x1, y1, x2, y2);
        int w = x2 - x1;
        int h = y2 - y1;

        arrow.measure(KotlinExtensionsKt.getMeasureSpec(h), KotlinExtensionsKt.getMeasureSpec(h));
        arrow.layout(w - h, 0, w, h);

        viewClick.measure(KotlinExtensionsKt.getMeasureSpec(w), KotlinExtensionsKt.getMeasureSpec(h));
        viewClick.layout(0, 0, w, h);
    }

    /**
     * A click made in code goes to the layer that holds the listener.
     */
    public boolean performClick() {
        return this.viewClick.performClick();
    }

    public void setArrowColor(int color) {
        this.arrowColor = color;
        arrow.invalidate();
    }

    public void setArrowSize(int size) {
        this.arrowSize = size;
        arrow.invalidate();
    }

    /**
     * Only the click layer's flag changes; the spinner's own clickable state is left alone.
     */
    @Override
    public void setClickable(boolean value) {
        this.viewClick.setClickable(value);
    }

    public void setGravity(int gravity) {
        editor.setGravity(gravity);
    }

    public void setHintText(String text) {
        editor.setHintText(text);
    }

    public void setOnClickListener(OnClickListener listener) {
        // The ripple is switched on only when a listener is set, so a spinner without one shows no
        // press feedback.
        viewClick.getRipple().setActive(true, false);
        viewClick.setOnClickListener(listener);
    }

    public void setText(CharSequence text) {
        editor.setText(text);
    }

    public void setVisibility(int newState) {
        super.setVisibility(newState);
    }

    public void setupAccentColors() {
        editor.setupAccentColors();
        setArrowColor(0xff9266e4);
    }

    public void setupBlackColors() {
        editor.setupBlackColors();
        setArrowColor(arrowColorGray);
    }

    public void setupBusinessColors() {
        editor.setupBusinessColors();
        // Offsets set by a theme stay in place until another setter changes them; only the two
        // title-hint themes set arrowTopOffset.
        arrowRightOffset = RealSizes.d8;
        setArrowColor(0xffffffff);
    }

    public void setupGrayformColors() {
        editor.setupGrayFormColors();
        arrowRightOffset = RealSizes.d8;
        setArrowColor(arrowColorGray);
    }

    public void setupTheme(UIEditor.Theme theme) {
        // A theme with no branch here leaves the current styling unchanged.
        if (theme.equals(UIEditor.Theme.WHITE)) {
            setupWhiteColors();
        } else if (theme.equals(UIEditor.Theme.ACCENT)) {
            setupAccentColors();
        } else if (theme.equals(UIEditor.Theme.BLACK)) {
            setupBlackColors();
        } else if (theme.equals(UIEditor.Theme.BUSINESS)) {
            setupBusinessColors();
        } else if (theme.equals(UIEditor.Theme.GRAYFORM)) {
            setupGrayformColors();
        } else if (theme.equals(UIEditor.Theme.TITLEHINT)) {
            setupTitleHintColors();
        } else if (theme.equals(UIEditor.Theme.TITLEHINTACCENT)) {
            setupTitleHintAccentColors();
        }
    }

    public void setupTitleHintAccentColors() {
        editor.setupTitleHintAccentColors();
        // A top offset of d26 moves the tip down by d13.
        arrowTopOffset = RealSizes.d26;
        arrowRightOffset = RealSizes.d8;
        setArrowColor(arrowColorGray);
    }

    public void setupTitleHintColors() {
        editor.setupTitleHintColors();
        arrowTopOffset = RealSizes.d26;
        arrowRightOffset = RealSizes.d8;
        setArrowColor(arrowColorGray);
    }

    public void setupWhiteColors() {
        editor.setupWhiteColors();
        setArrowColor(0xffffffff);
    }

    public void showArrow(boolean enable) {
        // The view stops drawing the chevron but keeps its space, and the editor's right padding
        // stays.
        this.isArrowVisible = enable;
        arrow.invalidate();
    }

    @Override
    public boolean isExcluded() {
        return false;
    }
}

/*
 * Builds a rounded white dialog body inside a RelativeLayout: a centered title at the top, a
 * content view supplied by the subclass below it, and a vertical column of buttons below the
 * content. Subclasses provide that content through getContentView, which the constructor calls,
 * and handle bundles through createDialogBundle and setDialogBundle, which the final bundle
 * overrides forward to. Buttons added through addTextButton stack in order, and one outlined
 * "cancel-style" button is kept at the bottom of the column; the column's side margins depend on
 * the width style. A lock-screen event hides the dialog behind an overlay that absorbs clicks, and
 * unlocking shows it again after a short delay. Corners are clipped by outline clipping on API
 * 21+, or by an optional bitmap mask below that.
 */
package com.session.core.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.session.core.AppConst;
import com.session.core.Core;
import com.session.core.Events;
import com.session.core.UIButtonGradientSmall;
import com.session.core.interfaces.IParseHelperKt;
import com.garraria.AnimationUtils;
import com.garraria.DrawableUtils;
import com.garraria.Paints;
import com.garraria.RealSizes;
import com.garraria.ScreenUtils;
import com.garraria.shorts.LPL;
import com.garraria.shorts.LPR;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractTitleDialogView extends AbstractDialogView implements CoroutineScope {

    public UITitleForDialog uiTitle;
    View content;
    protected LinearLayout buttons;
    /**
     * Generation marker for lock-screen events: -1 while locked, a fresh random value when an
     * unlock is scheduled, so a delayed reshow runs only if no later event has replaced it.
     */
    Integer token;
    /**
     * Empty overlay view placed in the parent while locked; it is non-null only between a lock
     * event and the delayed reshow.
     */
    View viewShadow;
    CharSequence strTitle = "";
    DialogWidth dialogWidth = DialogWidth.Big;

    /**
     * The single outlined button, judged by isNeedStroke on its title; whenever another button is
     * added it is moved back to the end of the column.
     */
    private TextView cancelButton;

    /**
     * getContentView is called here, before any field initializers in a subclass run, so a
     * subclass field with an initializer would overwrite whatever getContentView stored in it.
     */
    public AbstractTitleDialogView(Context context) {
        super(context);

        /////////////////////////////////
        // Заголовок
        /////////////////////////////////
        uiTitle = new UITitleForDialog(getContext());

        // The long-press admin menu on the title is attached only when the developer flag is set
        // at construction.
        if (Core.INSTANCE.getDeveloper().get()) {
            uiTitle.setOnLongClickListener(view -> {
                IParseHelperKt.getParseHelper().showAdminMenu(view.getContext());
                return true;
            });
        }

        // The title and content need non-zero ids so that the content and buttons can be
        // positioned below() them in this RelativeLayout.
        uiTitle.setId(2);
        addView(uiTitle, LPR.createWrap().centerH().get());
        uiTitle.Set(strTitle);

        setBackground(DrawableUtils.Round(0xffffffff, AppConst.SizeRoundDialog));

        if (Build.VERSION.SDK_INT >= 21) {
            setElevation(RealSizes.f20);
        }

        /////////////////////////////////
        // Сам контент
        /////////////////////////////////
        content = getContentView();
        content.setId(1);

        addView(content, LPR.createMW().below(uiTitle).get());

        /////////////////////////////////
        // Кнопки
        /////////////////////////////////
        buttons = new LinearLayout(getContext());
        buttons.setOrientation(LinearLayout.VERTICAL);

        // These params are replaced in place by setLayoutForButtons, which keeps the
        // below(content) rule but switches the width to match parent and resets the margins.
        addView(buttons, LPR.createWrap().right().marginRight(RealSizes.d10).marginTop(RealSizes.d10).below(content).get());

        // Clipping to the rounded background's outline keeps children inside the corners on API
        // 21+.
        if (Build.VERSION.SDK_INT >= 21) {
            setClipToOutline(true);
        }

    }

    /**
     * Does nothing on API 21+, where outline clipping already rounds the corners. Below that, it
     * turns on the bitmap path in draw, and setWillNotDraw(false) makes the framework call the
     * overridden draw for this container.
     */
    public void initCircleCornerMask() {
        if (Build.VERSION.SDK_INT >= 21) return;

        hasMask = true;
        cornerRadius = AppConst.SizeRoundDialog;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        setWillNotDraw(false);

    }

    private boolean hasMask = false;
    private float cornerRadius;

    private Paint paint;
    private Paint maskPaint;
    private Bitmap maskBitmap;

    /**
     * The width style affects both getDialogWidth and the side margins of the buttons, so the
     * button layout is recomputed here. Returns this so calls can be chained.
     */
    public AbstractTitleDialogView setWidthStyle(DialogWidth dialogWidth) {
        this.dialogWidth = dialogWidth;
        setLayoutForButtons(true);
        return this;
    }

    /**
     * Without a mask this is a normal draw. With one, the view is rendered into an offscreen ARGB
     * bitmap, its corners are erased with the CLEAR mask, and the result is copied to the real
     * canvas.
     */
    @Override
    public void draw(Canvas canvas) {
        if (!hasMask) {
            super.draw(canvas);
            return;
        }

        Bitmap bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvasContent =  new Canvas(bitmap);
        super.draw(canvasContent);

        // The mask is built from the canvas size and reused on later draws until that size
        // changes.
        if (maskBitmap == null || maskBitmap.getWidth() != canvas.getWidth()
                || maskBitmap.getHeight() != canvas.getHeight()) {
            maskBitmap = createMask(canvas.getWidth(), canvas.getHeight());
        }

        // //////////////////////
        //  Маска
        // //////////////////////
        canvasContent.drawBitmap(maskBitmap, 0, 0, maskPaint);

        // //////////////////////
        //  рисуем получение
        // //////////////////////
        canvas.drawBitmap(bitmap, 0, 0, paint);

    }

    /**
     * Fills an ALPHA_8 bitmap with opaque pixels and then clears a rounded rectangle. Only the
     * four corner areas stay opaque, so drawing the mask with CLEAR erases exactly those corners.
     */
    private Bitmap createMask(int width, int height) {
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(mask);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xffffffff);

        canvas.drawRect(0, 0, width, height, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        RectF rectF = new RectF(0,0, width, height);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        return mask;
    }

    /**
     * Bottom padding of d16 is applied only when this is true and the column already holds at
     * least one button.
     */
    public void setHasButtonsMargin(boolean hasMargin) {
        setLayoutForButtons(hasMargin);
    }

    @Override
    final public void createBundle(Bundle bundle) {
        createDialogBundle(bundle);
    }

    @Override
    final public void setBundle(Bundle bundle) {
        setDialogBundle(bundle);
    }

    abstract public void createDialogBundle(Bundle bundle);
    abstract public void setDialogBundle(Bundle bundle);

    /**
     * Starts from the screen width minus d40, capped at d320, then subtracts d40 for Medium or d80
     * for Small. For example, on a screen narrower than d360, Big gives W−d40 and Small gives
     * W−d40−d80.
     */
    @Override
    public int getDialogWidth() {
        int nWidth = Math.min((int)(ScreenUtils.getW() - RealSizes.d40), RealSizes.d320);

        if (dialogWidth == DialogWidth.Medium) {
            nWidth -= RealSizes.d40;
        }

        if (dialogWidth == DialogWidth.Small) {
            nWidth -= RealSizes.d80;
        }

        return nWidth;
    }

    abstract public View getContentView();

    /**
     * Text is white, centered and limited to two lines, with small horizontal padding.
     */
    public static class ButtonTextView extends AppCompatTextView {

        public ButtonTextView(Context context) {
            super(context);
            super.setTextColor(0xffffffff);
            setGravity(Gravity.CENTER);
            setPadding(RealSizes.d5, 0, RealSizes.d5, 0);

            setMaxLines(2);
        }

        /**
         * The given color becomes the base of a ripple with rounded d10 corners and a translucent
         * white highlight, instead of a flat fill.
         */
        @Override
        public void setBackgroundColor(int color) {
            setBackground(DrawableUtils.Ripple(color, 0xaaffffff, RealSizes.d10));
        }
    }

    /**
     * The payload must be a Boolean: true locks and false unlocks. Both branches cast the parent
     * to RelativeLayout.
     */
    @Override
    public void handle(@NotNull Integer eventId, Object object) {
        if (Events.INSTANCE.getEventLockScreen() == eventId) {
            if ((boolean)object) {
                // Setting -1 invalidates any pending reshow, so a lock that arrives within the 200
                // ms delay cancels it.
                token = -1;

                setVisibility(View.GONE);
                setLockBack(true);

                // The overlay is added at most once, and only while the dialog is attached; its
                // empty click listener absorbs taps on the area behind it.
                if (viewShadow == null && getParent() != null) {
                    viewShadow = new View(getContext());
                    viewShadow.setOnClickListener(view -> {

                    });

                    ((RelativeLayout) getParent()).addView(viewShadow, LPR.create().get());
                }
            } else {
                // Each unlock replaces the marker, so after rapid toggling only the most recently
                // scheduled reshow passes the equality check.
                token = Math.round((float)Math.random() * 100000);
                Integer finalToken = token;

                postDelayed(() -> {

                    if (finalToken.equals(token)) {
                        setLockBack(false);

                        setVisibility(View.VISIBLE);
                        AnimationUtils.fadein(this, 250);

                        if (viewShadow != null && getParent() != null) {
                            ((RelativeLayout) getParent()).removeView(viewShadow);
                            viewShadow = null;
                        }

                    }
                }, 200);

            }
        }
    }

    /**
     * Whether the button is outlined follows its title, as decided by isNeedStroke.
     */
    public TextView addTextButton(CharSequence titleButton) {
        return addTextButton(titleButton, AppConst.ColorButton);
    }

    /**
     * Forces the outlined look regardless of the title; whether it takes the single cancel slot
     * still depends on the title.
     */
    public TextView addTextStrokeButton(CharSequence titleButton) {
        boolean needStroke = AbstractTitleDialogViewKtKt.isNeedStroke(titleButton);
        return addTextButton(titleButton, AppConst.ColorButton, true);
    }

    /**
     * If a stroke button already exists and the localized "cancel" title counts as stroke, the
     * existing button is returned and its click listener is replaced with hide().
     */
    public View addCloseButton() {
        View button = addTextButton(ScreenUtils.getStr("cancel"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });

        return button;
    }


    public TextView addTextButton(CharSequence titleButton, Integer viewColor) {
        return addTextButton(titleButton, viewColor, AbstractTitleDialogViewKtKt.isNeedStroke(titleButton));
    }

    /**
     * Добавляет кнопку к диалогу.
     *
     * @param titleButton - заголовок
     * @param viewColor - цвет
     * @return  - TextView
     */

    public TextView addTextButton(CharSequence titleButton, Integer viewColor, boolean isMarkStroke) {
        // The title is normalized before both the stroke check and the displayed text.
        // isMarkStroke controls only the look, while withStroke controls the cancel slot.
        titleButton = AbstractTitleDialogViewKtKt.correctChars(titleButton);

        boolean withStroke = AbstractTitleDialogViewKtKt.isNeedStroke(titleButton);
        // Only one stroke-titled button is kept; a second request returns the existing one without
        // adding anything.
        if (cancelButton != null && withStroke) return cancelButton;

        String FontText = "OpenSans-Bold.ttf";
        //////////////////////////
        UIButtonGradientSmall textButton = new UIButtonGradientSmall(getContext());
        textButton.setTag(withStroke);

        // Outlined buttons use viewColor for both stroke and text; filled buttons use viewColor as
        // the fill with white text.
        if (isMarkStroke) textButton.setStrokeColor(viewColor, 0);
        else textButton.setColor(viewColor);

        int nTextSize = 14;
        // Long titles get smaller text: a 25-character title is set at 12, while one of 20
        // characters stays at 14.
        if (titleButton.length() > 20) {
            nTextSize = 12;
        }

        Paints.SetText(textButton, FontText, nTextSize, isMarkStroke ? viewColor : 0xffffffff);

        textButton.setText(titleButton);
        // The id is the column size at the moment of insertion, so ids stop matching positions
        // once the cancel button has been moved.
        textButton.setId(buttons.getChildCount() + 1);

        buttons.addView(textButton, LPL.create(LPL.MATCH, RealSizes.d40).marginTop(RealSizes.d8).weight(1).get());

        setLayoutForButtons(true);

        // Re-adding the cancel button keeps it last. Adding OK, then Cancel, then Retry gives the
        // order OK, Retry, Cancel.
        if (cancelButton != null) {
            buttons.removeView(cancelButton);
            buttons.addView(cancelButton);
        }

        if (withStroke) cancelButton = textButton;
        return textButton;
    }

    /**
     * Clearing cancelButton lets a new stroke-titled button be added afterwards.
     */
    public void removeButtons() {
        cancelButton = null;
        buttons.removeAllViews();
    }

    public LinearLayout getButtonsLinearLayout() {
        return buttons;
    }

    /**
     * The index follows the current column order, including the reordering of the cancel button.
     */
    public TextView getTextButton(int nIdx) {
        return (TextView) buttons.getChildAt(nIdx);
    }

    /**
     * Side margins are d45 for the Big style and d30 otherwise. The bottom padding depends on both
     * the flag and whether any button exists yet.
     */
    private void setLayoutForButtons(boolean HasMargins) {
        HasMargins = HasMargins && buttons.getChildCount() != 0;

        int nMargin = dialogWidth == DialogWidth.Big ? RealSizes.d45 : RealSizes.d30;

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) buttons.getLayoutParams();
        lp.width = LPR.MATCH;
        lp.height = LPR.WRAP;
        lp.leftMargin = nMargin;
        lp.topMargin = RealSizes.d8;
        lp.rightMargin = nMargin;

        buttons.setPadding(0, 0, 0, HasMargins ? RealSizes.d16 : 0);
        buttons.setLayoutParams(lp);
    }

    public void setBackgroundDialogColor(Integer nColor) {
        setBackground(DrawableUtils.Round(nColor, AppConst.SizeRoundDialog));
    }

    public void setTitleSize(int size) {
        uiTitle.setTextSize(size);
    }

    /**
     * Установка заголовка окна.
     *
     * @param strTitle - заголовок
     */

    public void setTitle(CharSequence strTitle) {
        // A null title hides the title view entirely, and strTitle becomes null rather than empty.
        if (strTitle == null) {
            this.strTitle = null;
            uiTitle.setVisibility(View.GONE);
        } else {
            uiTitle.setVisibility(View.VISIBLE);
            this.strTitle = strTitle;
            uiTitle.Set(strTitle);
        }
    }

    /**
     * Coroutines launched in this scope run on the main-thread dispatcher.
     */
    @NotNull
    @Override
    public CoroutineContext getCoroutineContext() {
        return Dispatchers.getMain();
    }

}

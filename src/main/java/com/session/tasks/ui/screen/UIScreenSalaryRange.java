/*
 * Shows a full-screen picker where the user drags a gradient seek bar to choose one of four target
 * levels, and saves that choice. Data from RequestTarget reaches onSetValue, which sets the
 * slider, turns on isSetted and runs setupColor. Until then dispatchDraw draws only the child
 * views. Each progress change runs setupColor, which picks the title, font and accent colours and,
 * through setupDesc, the money and level kept in lastMoney and lastLevel. onMeasure works out the
 * vertical layout that dispatchDraw and onLayout read, and the save button sends the stored values
 * before leaving the screen.
 */
package com.session.tasks.ui.screen;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.session.core.AppConst;
import com.session.core.Events;
import com.session.core.dialog.DialogSendRequestKt;
import com.session.core.ui.BaseRequestScreen;
import com.session.core.ui.UIScreenError;
import com.session.core.ui.UIShell;
import com.session.core.ui.shell.DataShellIcon;
import com.session.core.ui.shell.nav.IScreen;
import com.session.core.ui.shell.nav.IScreenGetUrl;
import com.session.core.utils.CurrencyUtils;
import com.session.core.utils.ResourceHelper;
import com.session.tasks.api.RequestEvent;
import com.session.tasks.api.RequestTarget;
import com.session.tasks.data.DataResultEvents;
import com.session.tasks.data.DataSalaryRange;
import com.session.tasks.ui.UIButtonWrapper;
import com.garraria.CharsStyler;
import com.garraria.EventsUtils;
import com.garraria.ImageDrawer2;
import com.garraria.Logger;
import com.garraria.Paints;
import com.garraria.RealSizes;
import com.garraria.ScreenUtils;
import com.garraria.shorts.LPR;
import com.garraria.strings.TextUtils2;
import com.garraria.updater.Request;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;

public class UIScreenSalaryRange extends BaseRequestScreen<DataSalaryRange> implements IScreen, IScreenGetUrl {

    /**
     * Euro symbol placed after every amount built in setupDesc.
     */
    private String currencySym = CurrencyUtils.INSTANCE.getCurrencySymbol("EUR");

    /**
     * Factory for the screen: if the constructor throws, the exception is logged and a
     * UIScreenError is returned, so the caller always gets a view back.
     */
    public static View Create(final Context context, final Integer event_id) {
        View retView = null;

        try {
            retView = new UIScreenSalaryRange(context, event_id);
        } catch (Exception e) {
            Logger.send(e);
            return new UIScreenError(context);
        }

        return retView;
    }

    @Override
    public boolean canNavigateToInAppUrl() {
        return true;
    }

    @Override
    public String getInAppUrl() {
        // With an event the URL carries its id, so event 5 gives "/task/5"; without one the fixed
        // "/salaryrange" path is used.
        return event_id != null ? ("/task/" + event_id) : "/salaryrange";
    }

    @Override
    public String getInAppName() {
        // A name is given only when the screen was opened for an event.
        return event_id != null ? getTitle().toString() : null;
    }

    @Override
    public String getInAppContent() {
        return null;
    }

    @Override
    public ArrayList<DataShellIcon> getIcons() {
        return null;
    }

    UIShell shell;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The enclosing shell is looked up on each attach and dropped on detach, so the reference
        // lives only while the view is in a window.
        this.shell = UIShell.Companion.SearchShell(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.shell = null;
    }

    @Override
    public void onSetValue(final DataSalaryRange value) {
        // isSetted is set before anything else, which enables full drawing and the save button.
        // setupColor runs even if setProgress throws, and it also covers the case where the
        // progress did not change and so the listener did not fire.
        isSetted = true;
        try {
            seekBar.setProgress(value.progress);
        } catch (Exception e) {
            Logger.send(e);
        }
        setupColor();
        invalidate();
    }

    @Override
    public void handle(int event_id, Object args) {
        super.handle(event_id, args);
        // Picks up the background image once it has finished loading
        final int activityCreated = ResourceHelper.INSTANCE.getEventOnLoadBitmap();
        // Only the bitmap-load event for this screen's own image is used, and only while no bitmap
        // is held yet, so a later load never replaces it.
        if(activityCreated == event_id) {
            if(bitmap == null) {
                if(args.equals("babec___png")) {
                    bitmap = ResourceHelper.INSTANCE.getBitmap("babec___png");
                    invalidate();
                }
            }
        }
    }

    /**
     * Without an event id the screen just navigates back. With one, the event is first closed
     * through RequestEvent behind a progress dialog, and navigation back happens only once that
     * result arrives.
     */
    private void sendReject() {
        if (event_id == null) {
            EventsUtils.Event(Events.INSTANCE.getRequestBack());
        } else {
            DialogSendRequestKt.showProgress(RequestEvent.INSTANCE, RequestEvent.ArgsClose(event_id, 348),
                    new Function1<DataResultEvents.DataEvent, Unit>() {
                        @Override
                        public Unit invoke(DataResultEvents.DataEvent event) {
                            EventsUtils.Event(Events.INSTANCE.getRequestBack());
                            return null;
                        }
                    }
            );
        }
    }

    Bitmap bitmap;
    Paint paint;
    Path path = null;
    Rect rect = new Rect();
    float rotate = 0;
    float radius = 0;
    Integer event_id;
    UIButtonWrapper button;

    /**
     * prop is progress over max, in 0..1. The font is black below 0.5, then fades through grey to
     * white between 0.5 and 0.6, so 0.55 gives g = 0.05/0.1*255 = 127. From 0.6 it is white. The
     * title is picked by quarter: 0.55 selects slTitles[2].
     */
    private void setupColor() {
        float prop = seekBar.getProgress() / (float)seekBar.getMax();

        if (prop >= .5f && prop < .6f) {
            int g = (int)((prop-.5f)/(.6f-.5f) * 255);
            colorFont = Color.rgb(g, g, g);
        } else if (prop >= .6f) {
            colorFont = Color.WHITE;
        } else {
            colorFont = Color.BLACK;
        }

        setupDesc(prop);

        if (prop >= .75f) {
            slTitle = slTitles[3];
        } else if (prop >= .5f) {
            slTitle = slTitles[2];
        } else if (prop >= .25f) {
            slTitle = slTitles[1];
        } else {
            slTitle = slTitles[0];
        }

        // Interpolates the accent colour between the two neighbouring gradient stops
        int start, end;
        float p;
        if (prop >= .66f) {
            start = colors[2];
            end = colors[3];
            p = (prop-.66f);
        } else if (prop >= .33f) {
            start = colors[1];
            end = colors[2];
            p = (prop-.33f);
        } else {
            start = colors[0];
            end = colors[1];
            p = (prop-.0f);
        }

        // Each segment is about one third wide, so multiplying by 3 maps the offset onto 0..1. For
        // example prop 0.5 gives p = 0.17*3 = 0.51, about halfway between colors[1] and colors[2].
        p *= 3;

        int r1 = Color.red(start);
        int r2 = Color.red(end);
        int g1 = Color.green(start);
        int g2 = Color.green(end);
        int b1 = Color.blue(start);
        int b2 = Color.blue(end);

        this.colorAccent = Color.rgb(
                (int)(r1+(r2-r1)*p),
                (int)(g1+(g2-g1)*p),
                (int)(b1+(b2-b1)*p)
        );

        invalidate();
    }

    /**
     * Splits progress into four quarter-wide levels and subtracts each level's lower bound, so
     * progress*4 runs 0..1 inside a level. It also sets the hours, the money range and lastLevel,
     * which the save button reads.
     */
    private void setupDesc(float progress) {
        int targetHours = 1;
        int from = 0, to = 0;

        if (progress >= 0.75f) {
            progress -= 0.75f;
            targetHours = 6;
            from = 8000;
            to = 10000;
            lastLevel = 3;
        } else if (progress >= 0.5f) {
            progress -= 0.5f;
            targetHours = 4;
            from = 3000;
            to = 8000;
            lastLevel = 2;
        } else if (progress >= 0.25f) {
            progress -= 0.25f;
            targetHours = 2;
            from = 1000;
            to = 3000;
            lastLevel = 1;
        } else {
            from = 300;
            to = 1000;
            lastLevel = 0;
        }

        // Money within the level's range, rounded to hundreds
        int money = Math.round((from+(to-from)*(progress*4))/100f)*100;
        lastMoney = money;

        // The description holds two title/value pairs, money and hours. The hour word is chosen
        // from three plural keys by targetHours.
        CharsStyler styler = CharsStyler.create(ScreenUtils.getStr("target_level_title1").toUpperCase()+"\n");
        styler.appendBold(ScreenUtils.getStr("target_level_desc1")+" "+ TextUtils2.getPrice(money) + " " + currencySym, 16, Color.BLACK);
        styler.append("\n\n"+ScreenUtils.getStr("target_level_title2").toUpperCase()+"\n");
        styler.appendBold(targetHours + " " + TextUtils2.plurals(targetHours,
                "target_level_hour_one",
                "target_level_hour_some",
                "target_level_hour_many") + " " + ScreenUtils.getStr("target_level_hours_postfix"), 16, Color.BLACK);
        slDesc = Paints.GetSL(styler.get(), "OpenSans-Regular.ttf", 10, 0xFF999999);

        // A separate one-line total, centred above the slider by dispatchDraw.
        styler = CharsStyler.create(ScreenUtils.getStr("target_total")+" ");
        styler.appendBold(TextUtils2.getPrice(money) + " " + currencySym, 16, Color.BLACK);
        slMoney = Paints.GetSL(styler.get(), "OpenSans-Regular.ttf", 12, 0xFF999999);
    }

    /**
     * Vertical positions set in onMeasure. hTitle, hDesc and hSeek are fixed heights used for the
     * card and the slider.
     */
    int topTitle;
    int topSeek;
    int hSliderBlock;
    int hTitle = RealSizes.d60;
    int hDesc = RealSizes.d150;
    int hSeek = RealSizes.d40;
    int bottomY;
    int centerY;

    /**
     * Written by setupColor and read by dispatchDraw for the title card. The card paths are built
     * on the first draw and reused after that.
     */
    int colorAccent;
    int colorFont;
    Path pathTitle;
    Path pathDesc;

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Before data arrives only the children are drawn, so no half-filled card appears.
        if (!isSetted) {
            super.dispatchDraw(canvas);
            return;
        }

        int w = ((Activity)getContext()).getWindow().getDecorView().getWidth();
        int h = ((Activity)getContext()).getWindow().getDecorView().getHeight();

        // The gradient paint is made once, sized to the window's decor view. radius is half the
        // window diagonal, so the circle covers the whole window at any rotation about the centre.
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(new LinearGradient(0,0,w,h, 0xFFA22FC8, 0xFF3D1978, Shader.TileMode.CLAMP));
            radius = (float)Math.sqrt(Math.pow(w/2, 2) + Math.pow(h/2, 2));
        }

        rect.set(0,0,w,h);
        canvas.save();
        canvas.rotate(rotate, w/2, h/2);
        canvas.drawCircle(w/2, h/2, radius, paint);
        canvas.restore();

        // Tries the resource again on each draw until it is ready; handle also fills it when the
        // load event arrives.
        if (bitmap == null) {
            bitmap = ResourceHelper.INSTANCE.getBitmap("babec___png");
        }

        // The upper part down to centerY is painted white, with a grey divider d2 above and below
        // centerY.
        Paints.Rect.set(0,0, getMeasuredWidth(), centerY);
        Paints.FillPaint.setColor(Color.WHITE);
        canvas.drawRect(Paints.Rect, Paints.FillPaint);

        Paints.Rect.set(0,centerY- RealSizes.d2,getMeasuredWidth(),centerY+ RealSizes.d2);
        Paints.FillPaint.setColor(0xFFE0E4EC);
        canvas.drawRect(Paints.Rect, Paints.FillPaint);

        // A small upward triangle. It is translated so its base sits on the top edge of the
        // rounded slider block, forming a notch that points up.
        if (path == null) {
            path = new Path();
            path.moveTo(-RealSizes.d10, 0);
            path.lineTo(0, -RealSizes.d10);
            path.lineTo(RealSizes.d10, 0);
            path.close();
        }

        Paints.FillPaint.setColor(0xFFE0E4EC);
        canvas.save();
        canvas.translate(getMeasuredWidth()/2, centerY-pad2-hSliderBlock+ RealSizes.d10);
        canvas.drawPath(path, Paints.FillPaint);
        canvas.restore();

        Paints.RectF.set(pad, RealSizes.d10+centerY-pad2-hSliderBlock, getMeasuredWidth()-pad, centerY-pad2);
        canvas.drawRoundRect(Paints.RectF, RealSizes.d5, RealSizes.d5, Paints.FillPaint);

        // Twelve tick dots under the seek bar. w2 is the track width after pad and the d16 insets
        // that GradientSeekBar also leaves, so the dots line up with the track. steps-- makes the
        // loop run 0..11 with spacing w2/11.
        int w2 = getMeasuredWidth() - pad - pad - RealSizes.d32;
        int steps = 12;
        float x;
        float y = topSeek +hSeek+ RealSizes.d6;
        float step = w2 / (float)(steps-1);
        steps--;
        Paints.FillPaint.setColor(0xFFD3D7DE);
        for (int i = 0; i <= steps; i++) {
            x = pad + RealSizes.d16+i*step;
            canvas.drawCircle(x,y, RealSizes.f7/2f, Paints.FillPaint);
        }

        x = pad + RealSizes.d16;
        // Legend slots get w2/4 times each kLevels weight. The weights sum to 4, so the four slots
        // fill w2 exactly.
        step = w2 / 4f;

        int w3 = RealSizes.d13;
        y = centerY-pad2- RealSizes.d20;
        steps = 4;

        for (int i = 0; i < steps; i++) {
            Paints.FillPaint.setColor(colors[i]);
            StaticLayout sl = slLevels[i];
            float y3 = (RealSizes.d10 - sl.getHeight()) / 2;
            // x3 centres the swatch, the d3 gap and the label inside the slot; y3 centres the
            // label on the d10-high swatch.
            float x3 = (step*kLevels[i] - (w3+ RealSizes.d3+sl.getLineWidth(0))) / 2;
            Paints.RectF.set(x+x3,y,x+x3+w3,y+ RealSizes.d10);
            canvas.drawRoundRect(Paints.RectF, RealSizes.f2, RealSizes.f2, Paints.FillPaint);

            canvas.save();
            canvas.translate(x + x3 + w3+ RealSizes.d3, y+y3);
            sl.draw(canvas);
            canvas.restore();

            x += step*kLevels[i];
        }

        // The total sits d3 above the seek bar, and the info text is centred vertically in the
        // space above the slider block.
        canvas.save();
        canvas.translate((getMeasuredWidth()-slMoney.getLineWidth(0))/2, topSeek- slMoney.getHeight()- RealSizes.d3);
        slMoney.draw(canvas);
        canvas.restore();

        canvas.save();
        canvas.translate(pad, (centerY-pad2-hSliderBlock-slInfo.getHeight())/2);
        slInfo.draw(canvas);
        canvas.restore();

        // Title and description form one card: the title path rounds only its top corners and the
        // description path only its bottom corners. The radii are in top-left, top-right,
        // bottom-right, bottom-left order.
        if (pathTitle == null) {
            pathTitle = new Path();
            Paints.RectF.set(pad, topTitle, getMeasuredWidth()-pad, topTitle+hTitle);
            pathTitle.addRoundRect(Paints.RectF, new float[]{RealSizes.d5,RealSizes.d5,RealSizes.d5,RealSizes.d5,0,0,0,0}, Path.Direction.CW);

            pathDesc = new Path();
            Paints.RectF.set(pad, topTitle+hTitle, getMeasuredWidth()-pad, topTitle+hTitle+hDesc);
            pathDesc.addRoundRect(Paints.RectF, new float[]{0,0,0,0,RealSizes.d5,RealSizes.d5,RealSizes.d5,RealSizes.d5}, Path.Direction.CW);
        }
        Paints.FillPaint.setColor(colorAccent);
        canvas.drawPath(pathTitle, Paints.FillPaint);
        Paints.FillPaint.setColor(0xffffffff);
        canvas.drawPath(pathDesc, Paints.FillPaint);

        // The chosen title layout is drawn in colorFont, and its paint's old colour is put back
        // right after drawing.
        TextPaint tp = slTitle.getPaint();
        Integer color = tp.getColor();
        tp.setColor(colorFont);
        canvas.save();
        canvas.translate(pad+ RealSizes.d16, topTitle+(hTitle-slTitle.getHeight())/2);
        slTitle.draw(canvas);
        canvas.restore();
        tp.setColor(color);

        canvas.save();
        canvas.translate(pad+ RealSizes.d16, topTitle+hTitle+(hDesc-slDesc.getHeight())/2);
        slDesc.draw(canvas);
        canvas.restore();

        // Children are drawn over the background and card, and the image is then drawn over them.
        // w2 now means the image height, from d2 below the slider block down to bottomY; the width
        // keeps the bitmap's aspect ratio and the image is aligned to the right edge.
        super.dispatchDraw(canvas);

        w2 = bottomY - centerY + pad2 - RealSizes.d2;
        if (bitmap != null) {
            w = bitmap.getWidth() * w2 / bitmap.getHeight();
            Paints.Rect.set(getMeasuredWidth() - w, bottomY - w2, getMeasuredWidth(), bottomY);
            ImageDrawer2.DrawImage(canvas, bitmap, Paints.Rect, false);
        }
    }

    GradientSeekBar seekBar;
    StaticLayout slTitle;
    StaticLayout[] slTitles;
    StaticLayout slDesc;
    StaticLayout slMoney;
    StaticLayout[] slLevels;
    float[] kLevels;
    /**
     * Shared by the seek bar gradient stops, the legend swatches and the accent interpolation in
     * setupColor, in level order.
     */
    static final int[] colors = new int[] {0xFFBBE17F, 0xFF96DF23, 0xFF33B175, 0xFF7720E3};
    int pad = RealSizes.d16;

    /**
     * While true, onMeasure recomputes the layout positions.
     */
    boolean isFirst = true;

    /**
     * Replaces the seek bar's drawing without calling super.onDraw. It draws a gradient track
     * inset d16 on each side and a thumb with a shadow offset by (d2, d1). The gradient is created
     * once, at the size of the first draw.
     */
    public static class GradientSeekBar extends AppCompatSeekBar {
        Paint paint;

        public GradientSeekBar(Context context) {
            super(context);
        }

        @Override
        protected synchronized void onDraw(Canvas canvas) {
            int w = getMeasuredWidth();
            int h = getMeasuredHeight();

            if (paint == null) {
                paint = new Paint();
                paint.setAntiAlias(true);
                paint.setShader(new LinearGradient(
                        0, 0, w, h,
                        colors,
                        new float[]{0,.33f,.66f,1},
                        Shader.TileMode.CLAMP
                ));
            }

            Paints.RectF.set(RealSizes.d16, RealSizes.d5, w-RealSizes.d16, h- RealSizes.d5);
            canvas.drawRoundRect(Paints.RectF, RealSizes.d5, RealSizes.d5, paint);

            // Multiplying before dividing keeps integer precision. Progress at max puts the thumb
            // at w-d16, the track's right end.
            int x = RealSizes.d16 + (w- RealSizes.d32)*getProgress()/getMax();
            Paints.RectF.set(x- RealSizes.d8, RealSizes.d1, x+ RealSizes.d8, h- RealSizes.d1);
            canvas.save();
            canvas.translate(RealSizes.d2, RealSizes.d1);
            Paints.FillPaint.setColor(0x44000000);
            canvas.drawRoundRect(Paints.RectF, RealSizes.d4, RealSizes.d4, Paints.FillPaint);
            canvas.restore();
            Paints.FillPaint.setColor(0xFF9957EC);
            canvas.drawRoundRect(Paints.RectF, RealSizes.d4, RealSizes.d4, Paints.FillPaint);
        }
    }

    StaticLayout slInfo;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The seek bar is placed at topSeek with height hSeek, inside the side padding, matching
        // the d40 height it is measured with.
        seekBar.layout(pad, topSeek, right - pad, hSeek + topSeek);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int w = MeasureSpec.getSize(widthMeasureSpec);
        if (isFirst) {
            // bottomY leaves room for the save button at the bottom. centerY is 48% of that height
            // and the slider block 55% of centerY. Dividing by 2.3 instead of 2 places the card a
            // little above the middle of the lower area.
            bottomY = MeasureSpec.getSize(heightMeasureSpec)- AppConst.HeightButton;
            centerY = (int)(bottomY*.48f);
            hSliderBlock = (int)(centerY*.55f);
            slInfo = Paints.GetSL(ScreenUtils.getStr("select_your_target_info"), w-RealSizes.d32, Layout.Alignment.ALIGN_CENTER, "OpenSans-Regular.ttf", 14, Color.BLACK);
            topTitle = centerY+(int)((bottomY-centerY-hDesc-hTitle)/2.3f);

            // Centres the seek bar vertically within the slider block, which ends pad2 above
            // centerY.
            topSeek = centerY - pad2 - hSliderBlock +(hSliderBlock-hSeek)/2;
        }

        this.seekBar.measure(
                MeasureSpec.makeMeasureSpec(w-pad-pad, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(RealSizes.d40, MeasureSpec.EXACTLY)
        );
    }

    /**
     * pad2 is the gap between the slider block and the divider. lastLevel and lastMoney are filled
     * by setupDesc and read when saving.
     */
    int pad2 = RealSizes.d20;
    int lastLevel = 0;
    int lastMoney = 0;
    boolean isSetted = false;

    public UIScreenSalaryRange(Context context, Integer event_id) {
        super(context);

        setNeedFirstRequest(false);
        this.event_id = event_id;

        button = new UIButtonWrapper(context);
        button.setText(ScreenUtils.getStr("save"));
        addView(button, LPR.create(AppConst.HeightButton).bottom().get());
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving is ignored until data has arrived, so lastMoney and lastLevel come from a
                // real setupDesc run. The target is sent before sendReject leaves the screen.
                if (!isSetted) return;

                DataSalaryRange data = new DataSalaryRange();
                data.progress = seekBar.getProgress();
                data.money = lastMoney;
                data.level = lastLevel;

                RequestTarget.INSTANCE.Send(data.level, data.progress, data.money);
                sendReject();
            }
        });

        this.seekBar = new GradientSeekBar(context);
        this.addView(seekBar);
        // Every change, from the user or from code, reruns setupColor.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setupColor();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // One title layout per level, built up front; setupColor only swaps which one is shown.
        slTitles = new StaticLayout[4];
        slTitles[0] = Paints.GetSL(CharsStyler.create(
                ScreenUtils.getStr("level").toUpperCase() + "\n")
                .appendBoldWithSize(ScreenUtils.getStr("target_level0").toUpperCase(),16).get(),
                "OpenSans-Regular.ttf", 10, Color.BLACK
        );
        slTitles[1] = Paints.GetSL(CharsStyler.create(
                ScreenUtils.getStr("level").toUpperCase() + "\n")
                        .appendBoldWithSize(ScreenUtils.getStr("target_level1").toUpperCase(),16).get(),
                "OpenSans-Regular.ttf", 10, Color.BLACK
        );
        slTitles[2] = Paints.GetSL(CharsStyler.create(
                ScreenUtils.getStr("level").toUpperCase() + "\n")
                        .appendBoldWithSize(ScreenUtils.getStr("target_level2").toUpperCase(),16).get(),
                "OpenSans-Regular.ttf", 10, Color.BLACK
        );
        slTitles[3] = Paints.GetSL(CharsStyler.create(
                ScreenUtils.getStr("level").toUpperCase() + "\n")
                        .appendBoldWithSize(ScreenUtils.getStr("target_level3").toUpperCase(),16).get(),
                "OpenSans-Regular.ttf", 10, Color.BLACK
        );

        this.slLevels = new StaticLayout[4];
        slLevels[0] = Paints.GetSL(ScreenUtils.getStr("target_level0"), "OpenSans-Regular.ttf", 9, 0xff999999);
        slLevels[1] = Paints.GetSL(ScreenUtils.getStr("target_level1"), "OpenSans-Regular.ttf", 9, 0xff999999);
        slLevels[2] = Paints.GetSL(ScreenUtils.getStr("target_level2"), "OpenSans-Regular.ttf", 9, 0xff999999);
        slLevels[3] = Paints.GetSL(ScreenUtils.getStr("target_level3"), "OpenSans-Regular.ttf", 9, 0xff999999);

        // Relative widths of the level legend entries
        kLevels = new float[] {
                .8f,1.2f,1.2f,.8f
        };
    }

    @Override
    public Request<DataSalaryRange> getRequest() {
        // The same request object the save button uses to send the chosen target.
        return RequestTarget.INSTANCE;
    }

    @Override
    public Object[] getArgs() {
        return Request.EmptyArgs;
    }

    @Override
    public CharSequence getTitle() {
        return ScreenUtils.getStr("select_your_target");
    }

    /**
     * The boxed overload unboxes and forwards to the int version, which does the bitmap handling.
     */
    @Override
    public void handle(Integer event_id, Object args) {
        super.handle(event_id.intValue(), args);
    }
}

/*
 * Draws one counter row in a list: a background fill, a purple circle behind the counter's icon,
 * the name across the left two thirds and the formatted total in the right third. ListVisualizer
 * calls setData to bind a counter. setData resets isFirst, and the next onMeasure builds the text
 * layouts once from that data and stores their offsets. dispatchDraw then paints those layouts
 * over the child views. Clicking a balance counter opens the "/balance" url, and only balance rows
 * show the arrow on the right.
 */
package com.session.reports.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.StaticLayout;

import com.session.core.Urls;
import com.session.core.ui.RippleContainer;
import com.session.core.utils.FormatHelper;
import com.session.core.utils.OnDelayedClick;
import com.session.reports.ReportsDrawables;
import com.garraria.CharsStyler;
import com.garraria.DrawableUtils;
import com.garraria.ImageDrawer2;
import com.garraria.Paints;
import com.garraria.RealSizes;
import com.garraria.image.ImageLoader;
import com.garraria.image.ResourceBitmaps;
import com.garraria.shorts.LPR;
import com.garraria.ui.ImageLayout;
import com.garraria.updater.ListVisualizer;

public class UIItemCounter extends RippleContainer implements ListVisualizer.DataBinder<com.session.reports.data.DataResultCounters.DataResultCounter>{
    /**
     * Shared by every row; it fills the circle drawn behind the icon.
     */
    static Paint paintCircle = new Paint(){{
        setColor(0xFF9565D4);
        setAntiAlias(true);
    }};

    /**
     * Loaded by the first row constructed and then reused by every later row.
     */
    static Bitmap bitmapTooth;

    com.session.reports.data.DataResultCounters.DataResultCounter data;

    ImageLayout image;
    ImageLayout imageLayout;
    /**
     * As an ARGB int, -1 is opaque white, which is used until setData picks the real colour.
     */
    int colorBack = -1;

    /**
     * Text layouts and their top-left offsets, set in onMeasure and drawn in dispatchDraw.
     */
    StaticLayout slPlace, slTitle, slTotal;
    int xTitle, xTotal, xPlace;
    int yTitle, yTotal, yPlace;

    /**
     * True until onMeasure builds the layouts. setData sets it again so new data gets new layouts,
     * while later measures of the same data reuse the old ones.
     */
    boolean isFirst = true;

    public UIItemCounter(Context context) {
        super(context);

        if (bitmapTooth == null) {
            bitmapTooth = ResourceBitmaps.get(ReportsDrawables.tooth2);
        }

        // The counter's icon: a child of size intSize30, vertically centred at left margin
        // intSize21.
        image = new ImageLayout(context);
        image.setOpaque(false);
        image.is_clear_on_detach = false;

        addView(image, LPR.create(RealSizes.intSize30, RealSizes.intSize30).centerV().marginLeft(RealSizes.intSize21).get());

        // data is read at click time, and only balance counters react to a click.
        setOnClickListener(new OnDelayedClick() {
            @Override
            public void onDelayClick() {
                if (data.isBalance()) {
                    Urls.INSTANCE.runAnyUrl(getContext(), "/balance");
                }
            }
        });

        // Right-hand arrow; setData makes it visible only for balance counters.
        imageLayout = new ImageLayout(context);
        imageLayout.is_clear_on_detach = false;
        imageLayout.setOpaque(false);
        imageLayout.Set(ReportsDrawables.ic_spinner_arrow_gray, false);
        addView(imageLayout);
        imageLayout
                .getLPR()
                .width(RealSizes.intSize20)
                .height(RealSizes.intSize20)
                .centerV()
                .right()
                .marginRight(RealSizes.intSize8)
                .commit();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int width = getMeasuredWidth();
        int widthTooth = width;
        // Scales the tooth bitmap to the full row width and keeps its aspect ratio: a 200x20
        // bitmap in a 1000-pixel row gets height 1000*20/200 = 100.
        int heigthTooth = widthTooth * bitmapTooth.getHeight() / bitmapTooth.getWidth();

        Rect rect = Paints.Rect;
        rect.set(0, getMeasuredHeight() - heigthTooth, widthTooth, getMeasuredHeight());

        ImageDrawer2.DrawImage(canvas, bitmapTooth, rect, true, true, 100, false);

        // Fills the whole canvas with colorBack, white or light grey depending on isWhite.
        canvas.drawColor(colorBack);
        // Drawn before super.dispatchDraw, so the icon child lands on top of the circle.
        canvas.drawCircle(RealSizes.intSize20 + RealSizes.intSize16, getMeasuredHeight() / 2, RealSizes.intSize20, paintCircle);

        // Children are drawn between the background and the text layouts, so the name and total
        // stay above the icon and arrow.
        super.dispatchDraw(canvas);

        if (slTitle != null) {
            canvas.save();
            canvas.translate(xTitle, yTitle);
            slTitle.draw(canvas);
            canvas.restore();
        }
        if (slTotal != null) {
            canvas.save();
            canvas.translate(xTotal, yTotal);
            slTotal.draw(canvas);
            canvas.restore();
        }
        if (slPlace != null) {
            canvas.save();
            canvas.translate(xPlace, yPlace);
            slPlace.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isFirst) {
            isFirst = false;

            // The row width is split two thirds for the name and the rest for the total: 900
            // pixels gives widthTitle 600 and widthTotal 300. The height matches the exact height
            // passed to super below.
            int widthMax = MeasureSpec.getSize(widthMeasureSpec);
            int width = widthMax;
            int widthTitle = width * 2 / 3;
            int widthTotal = width - widthTitle;
            int height = RealSizes.intSize60;

            if (data.name != null) {
                // The name starts at intSize64 from the left and wraps within widthTitle minus
                // that offset; half the spare height centres it vertically.
                slTitle = Paints.GetSL(data.name, widthTitle - RealSizes.intSize64, "OpenSans-Regular.ttf", 14, 0xFF000000);
                xTitle = RealSizes.intSize64;
                yTitle = (height - slTitle.getHeight()) / 2;
            } else {
                slTitle = null;
            }

            if (data.total != null) {
                // The total is formatted by getPrice at size 15. A balance counter gets an 18-size
                // measure icon shifted down by intSize3.
                CharsStyler c = CharsStyler.createWithSize(FormatHelper.INSTANCE.getPrice(data.total), 15);

                if (data.isBalance()) {
                    c.append(" ");
                    c.append(
                            DrawableUtils.Icon(
                                    new DrawableUtils.RectDrawer() {
                                        @Override
                                        public void draw(Canvas canvas, Rect bounds) {
                                            canvas.save();
                                            canvas.translate(0, RealSizes.intSize3);
                                            ImageDrawer2.DrawImage(canvas, ResourceBitmaps.get(ReportsDrawables.sessia_measure_accent), bounds, false);
                                            canvas.restore();
                                        }
                                    },
                                    RealSizes.intSize18,
                                    RealSizes.intSize18
                            )
                    );
                } else if (data.measure != null) {
                    c.append(" ");
                    // Shown in size-10 grey only when the counter is not a balance counter.
                    c.append(data.measure, 10, 0xFF888888);
                }
                // The subtitle goes on its own line and is skipped when it is null or empty.
                if (data.sub != null && data.sub.length() > 0) {
                    c.append("\n");
                    c.append(data.sub, 10, 0xFF888888);
                }

                // The total block starts where the title column ends, at x = widthTitle.
                slTotal = Paints.GetSL(c.get(), widthTotal, "OpenSans-SemiBold.ttf", 14, 0xFF000000);
                xTotal = widthTitle;
                yTotal = (height - slTotal.getHeight()) / 2;
            } else {
                slTotal = null;
            }
            slPlace = null;
        }

        // The height is always forced to exactly intSize60, whatever the parent asked for.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(RealSizes.intSize60, MeasureSpec.EXACTLY));
    }

    @Override
    public void setData(int index, com.session.reports.data.DataResultCounters.DataResultCounter data) {
        this.data = data;
        // isWhite chooses between opaque white and light grey for the background fill.
        this.colorBack = data.isWhite ? 0xFFFFFFFF : 0xFFF6F6F6;
        isFirst = true;

        // Icon loading starts at bind time, while the text layouts wait for the next measure
        // because isFirst was reset.
        ImageLoader.Load(image, this.data.icon);
        imageLayout.setVisibility(this.data.isBalance() ? VISIBLE : INVISIBLE);
    }
}

/*
 * Leaderboard row for one user. It holds a UIItemSmall with avatar, name and status, draws the
 * place number in a shaded right-hand column, and can draw tiled divider strips along its top and
 * bottom edges. setData configures the child and the place text, while onMeasure and dispatchDraw
 * read the same flags, so data must be set before the row is measured or drawn. The divider
 * bitmaps, paints and scratch Rect are static and shared by all rows.
 */
package com.session.rating.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.StaticLayout;
import android.view.View;
import android.widget.RelativeLayout;

import com.session.core.Urls;
import com.session.core.ui.UIItemSmall;
import com.session.core.utils.BitmapHelper;
import com.session.core.utils.StatusHelper;
import com.session.rating.DataResultTop;
import com.session.rating.RatingDividers;
import com.garraria.ImageDrawer2;
import com.garraria.Paints;
import com.garraria.RealSizes;
import com.garraria.image.ResourceBitmaps;
import com.garraria.shorts.LPR;
import com.garraria.updater.BaseViewItem;

import java.util.ArrayList;

public class UIItemRatingTopUser extends BaseViewItem<DataResultTop.DataTop> {
    /**
     * Semi-transparent white hairline drawn along the bottom edge over the bottom divider.
     */
    static Paint paintLine = new Paint() {
	{
	    setColor(0x22FFFFFF);
	}
    };
    /**
     * Faint dark shade behind the place column on rows other than the current user's.
     */
    static Paint paintPlace = new Paint() {
	{
	    setColor(0x11000000);
	}
    };
    /**
     * Shared scratch rectangle, reset before each drawing step.
     */
    static Rect rect = new Rect();
    /**
     * Loaded on first construction and kept for every later row.
     */
    static Bitmap divider1, divider2;

    DataResultTop.DataTop data;
    /**
     * hDivider is the space reserved in layout for each divider, while hDividerDraw is the taller
     * height the strip is drawn at, so a drawn strip overlaps the child by the difference (d5 −
     * d3).
     */
    int hDivider = RealSizes.d3, hDividerDraw = RealSizes.d5;
    UIItemSmall small;
    RelativeLayout.LayoutParams lp;
    StaticLayout slPlace;

    public UIItemRatingTopUser(Context context) {
	super(context);

	if (divider1 == null)
	    divider1 = ResourceBitmaps.get(RatingDividers.divider_top1);
	if (divider2 == null)
	    divider2 = ResourceBitmaps.get(RatingDividers.divider_top2);

	small = new UIItemSmall(getContext());
	small.getImageView().setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// Tapping the avatar opens the in-app page of the user whose id is bound at tap time.
		Urls.INSTANCE.runAnyUrl(v.getContext(), "/user/" + data.id);
	    }
	});
	small.setHasBackground(false);
	lp = LPR.createMW().get();
	addView(small, lp);
	setPressScaling();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
	int w = getMeasuredWidth(), h = getMeasuredHeight();
	// The current user's row gets a solid accent background and no shaded place column; other rows
	// are grey or white depending on isGray.
	if (data.isMe)
	    canvas.drawColor(0xFFCA3EDF);
	else if (data.isGray)
	    canvas.drawColor(0xFFF6F6F6);
	else
	    canvas.drawColor(0xFFFFFFFF);
	if (!data.isMe) {
	    rect.set(w - RealSizes.d60, 0, w, h);
	    canvas.drawRect(rect, paintPlace);
	}
	if (slPlace != null) {
	    canvas.save();
	    // Centres the place text in the right d60 column: with w 400, d60 60 and text width 20, x
	    // = 400 − 80/2 = 360, leaving 20 on each side of the 340–400 column.
	    canvas.translate(w - ((RealSizes.d60 + slPlace.getLineWidth(0)) / 2), (h - slPlace.getHeight()) / 2);
	    slPlace.draw(canvas);
	    canvas.restore();
	}
	int x = 0, y = 0;
	if (data.hasBottomDivider) {
	    // Tile width keeps the bitmap's aspect ratio at height hDividerDraw, e.g. a 40×10 bitmap
	    // drawn 5 high gives 20-wide tiles; tiles repeat until x reaches w, so the last tile can
	    // run past the edge.
	    int wImg = (divider1.getWidth() * hDividerDraw / divider1.getHeight());
	    y = getMeasuredHeight() - hDividerDraw;
	    for (; x < w; x += wImg) {
		rect.set(x, y, x + wImg, y + hDividerDraw);
		ImageDrawer2.DrawImage(canvas, divider1, rect, Boolean.TRUE);
	    }
	    rect.set(0, getMeasuredHeight() - RealSizes.d1, getMeasuredWidth(), getMeasuredHeight());
	    canvas.drawRect(rect, paintLine);

	}
	if (data.hasTopDivider) {
	    int wImg = (divider2.getWidth() * hDividerDraw / divider2.getHeight());
	    y = 0;
	    for (x = 0; x < w; x += wImg) {
		rect.set(x, y, x + wImg, y + hDividerDraw);
		ImageDrawer2.DrawImage(canvas, divider2, rect, Boolean.TRUE);
	    }
	}
	// Children are drawn after the background and dividers, so the avatar and text sit on top.
	super.dispatchDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	small.measure(widthMeasureSpec, heightMeasureSpec);
	int hmeasure = small.getMeasuredHeight();
	// Each divider adds hDivider to the child's height, e.g. both dividers give child height +
	// 2·d3.
	if (data.hasTopDivider) hmeasure += hDivider;
	if (data.hasBottomDivider) hmeasure += hDivider;
	super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(hmeasure, MeasureSpec.EXACTLY));
    }

    @Override
    public void setData(DataResultTop.DataTop data) {
	this.data = data;
	// The top margin pushes the child below the top divider strip and is reset to 0 for rows
	// without one.
	if (this.data.hasTopDivider) lp.topMargin = hDivider;
	else lp.topMargin = 0;
	small.setLayoutParams(lp);
	ArrayList<UIItemSmall.DataItemSmall> datas = new ArrayList<>();
	if (this.data.fio != null)
	    datas.add(new UIItemSmall.DataItemSmall() {
		{
		    text = UIItemRatingTopUser.this.data.fio;
		    fontsize = 16;
		    paddingRight = RealSizes.d60;
		    paddingTop = RealSizes.d3;
		    fontcolor = UIItemRatingTopUser.this.data.isMe ? 0xFFFFFFFF : 0xFF000000;
		}
	    });
	// The status line is added even when fio is null.
	datas.add(StatusHelper.Status(this.data.status_icon, this.data.status, this.data.value, this.data.isMe, null));
	// A null place clears the previous layout, so a rebound row shows no leftover number.
	if (this.data.place != null)
	    slPlace = Paints.GetSL(this.data.place.toString(), this.data.isMe ? "OpenSans-SemiBold.ttf" : "OpenSans-Regular.ttf", 16, this.data.isMe ? 0xFFFFFFFF : 0xFF000000);
	else slPlace = null;
	small.setData(Boolean.TRUE, null, datas, null, null, false);
	BitmapHelper.Load(small.getImageView(), this.data.fio, null, this.data.photo);

    }
}

/*
 * Shows a round play/pause control for whatever the shared Player currently holds, with a spinner
 * view stacked under a drawn ring and play-state glyph. Player events routed to handle, plus
 * attachment to a window, call Set, which re-reads the current url and syncs the spinner and
 * glyph. Taps call back into Player to pause, resume or start that url.
 */
package com.session.tasks.ui.recordaudio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.session.core.drawable.DrawerPlayButton;
import com.session.core.utils.Player;
import com.garraria.EventsUtils;
import com.garraria.Paints;
import com.garraria.RealSizes;
import com.garraria.shorts.LPR;
import com.garraria.ui.SpinnerDrawable;

import org.jetbrains.annotations.NotNull;

public class UIWidgetRecordPlay extends EventsUtils.BindedRelativeLayout {
    /**
     * Url last read from Player by Set or by a tap; while it is null, taps do nothing.
     */
    String url;
    View progress;
    DrawerPlayButton drawer;

    public UIWidgetRecordPlay(Context cnt) {
        super(cnt);
        progress = new View(cnt);
        addView(progress, LPR.create().get());
        SpinnerDrawable.Set(progress, -7182620, RealSizes.intSize4);
        drawer = new DrawerPlayButton();
        drawer.color = -7182620;
        drawer.stroke = RealSizes.intSize3;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignore taps until Set or an earlier tap has seen a current url.
                if (url == null)
                    return;
                // Re-read the url so the tap acts on the track Player holds now, not the one
                // cached at the last Set.
                url = Player.GetUrl();
                if (Player.IsPreparing())
                    return;
                // Playing pauses, already loaded but paused resumes, anything else starts from
                // scratch.
                if (Player.IsPlaying(url))
                    Player.Pause();
                else if (Player.IsLoad(url))
                    Player.Resume();
                else Player.Start(url);
            }
        });
    }

    /**
     * Syncs the view with Player state; with no url both the spinner and the glyph are reset.
     */
    private void Set() {
        url = Player.GetUrl();
        if (url == null) {
            progress.setVisibility(GONE);
            drawer.stop();
        } else {
            // The spinner shows only while this url is still being prepared.
            progress.setVisibility(Player.IsPreparing(url) ? VISIBLE : GONE);
            if (Player.IsPlaying(url))
                drawer.play();
            else
                drawer.stop();
        }
        // Redraw so dispatchDraw picks up the glyph's new state.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Reuses the Rect, RectF and Paint held in Paints instead of allocating them on each
        // frame.
        Rect rect = Paints.Rect;
        rect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        RectF rectF = Paints.RectF;
        // The ring is inset by the same amount as its stroke width, so the stroke is not clipped
        // at the view edges.
        rectF.set(RealSizes.intSize2, RealSizes.intSize2, getMeasuredWidth() - RealSizes.intSize2, getMeasuredHeight() - RealSizes.intSize2);
        Paint paint = Paints.StrokePaint;
        paint.setColor(-7182620);
        paint.setStrokeWidth(RealSizes.intSize2);
        canvas.drawOval(rectF, paint);
        // The glyph gets the full, uninset bounds.
        drawer.draw(rect, canvas);
        // Keeps requesting frames while the glyph reports it still needs redrawing.
        if (drawer.needInvalidate())
            invalidate();
    }

    @Override
    public void handle(@NotNull Integer id, Object data) {
        // Any other event id is ignored.
        if (Player.EVENT_PAUSE.equals(id) ||
                Player.EVENT_PLAY.equals(id) ||
                Player.EVENT_PREPARING.equals(id) ||
                Player.EVENT_CLOSE.equals(id))
            Set();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Sync once on attach, because state may have changed while no events reached this view.
        Set();
    }

    // Square widget: height is forced to the measured width
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,
                View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.EXACTLY));
    }
}

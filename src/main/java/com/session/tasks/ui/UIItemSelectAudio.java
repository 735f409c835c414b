/*
 * A list row for picking one audio entry. It has a play control on the left, the trimmed name, a
 * check circle on the right, and a progress bar with position and duration text when the entry has
 * a web path. Tapping a row clears the selection on every audio item in the owning list's adapter,
 * selects this one and sets the adapter again. While attached, the row listens for player update
 * events: it tracks progress when the player's URL matches its entry and clears it otherwise. The
 * text layouts are cached and rebuilt after setData nulls them.
 */
package com.session.tasks.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.StaticLayout;
import android.text.format.DateFormat;
import android.view.View;

import java.util.Locale;

import com.session.core.interfaces.ICoreUiHelperKt;
import com.session.core.interfaces.IUIPlay;
import com.session.core.ui.RippleContainer;
import com.session.core.ui.UICheckBox;
import com.session.core.utils.OnSafeClickListener;
import com.session.core.utils.Player;
import com.session.tasks.data.DataResultAudioList;
import com.garraria.EventsUtils;
import com.garraria.ImageDrawer2;
import com.garraria.Paints;
import com.garraria.RealSizes;
import com.garraria.recycle.UIArrayRecycle;
import com.garraria.shorts.LPR;
import com.garraria.updater.ListVisualizer;

import org.jetbrains.annotations.NotNull;

public class UIItemSelectAudio extends RippleContainer
        implements ListVisualizer.DataBinder<DataResultAudioList.DataResultAudio>, ListVisualizer.ItemView<DataResultAudioList.DataResultAudio>, EventsUtils.EventHandler {
    DataResultAudioList.DataResultAudio data;

    /**
     * Cached layouts for the name, the duration and the position. Null means the layout has not
     * been built yet for the current data.
     */
    StaticLayout sl, slDur, slPos;
    /**
     * The width left for the name, which is also the base of the progress bar width. It is set
     * when the name layout is built.
     */
    int wTxt;

    /**
     * The playback fraction, from 0 to 1, that sets how much of the bar is filled.
     */
    float percent = 0;
    RectF rect = new RectF();
    Paint paintGray = new Paint() {
        {
            setAntiAlias(true);
            setColor(0xFFEBEBEB);
        }
    };
    Paint paintAccent = new Paint() {
        {
            setAntiAlias(true);
            setColor(0xFFC555F5);
        }
    };

    UICheckBox checkCircle;
    IUIPlay uiPlay;

    public UIItemSelectAudio(Context context) {
        super(context);

        addView(checkCircle = new UICheckBox(context), LPR.create(RealSizes.d20, RealSizes.d20).centerV().right().marginRight(RealSizes.d10).get());
        uiPlay = ICoreUiHelperKt.getCoreUi().createUIPlay(context);
        uiPlay.setupNoGlowDrawer();
        addView(uiPlay, LPR.create(RealSizes.d40, RealSizes.d40).centerV().marginLeft(RealSizes.d10).get());

        setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The row must sit two levels below a UIArrayRecycle, otherwise this cast throws.
                UIArrayRecycle rec = (UIArrayRecycle) getParent().getParent();
                for (Object obj : rec.getAdapter())
                    if (obj instanceof DataResultAudioList.DataResultAudio)
                        ((DataResultAudioList.DataResultAudio) obj).isSelected = false;
                data.isSelected = true;
                rec.setAdapter(rec.getAdapter());
            }
        });
    }

    private void setupDuration() {
        Player.IMediaPlayer player = Player.MP();
        if (player == null)
            return;
        // A duration of 3,725,000 ms leaves 125,000 after one hour is subtracted, so h stays 1 and
        // the text reads 1:02:05. A duration of 7,300,000 ms gives h of 2 and reads 2:01:40. Under
        // an hour, 125,000 ms reads 2:05.
        if (player.getDuration() >= 60 * 60 * 1000) {
            // the duration holds at least one full hour
            int h = 1;
            int remaining = player.getDuration();
            while (true) {
                remaining -= 60 * 60 * 1000;
                if (remaining >= 60 * 60 * 1000)
                    h++;
                else
                    break;
            }
            slDur = Paints.GetSL("" + h + String.format(Locale.US, ":%02d:%02d", player.getDuration() / 60000 % 60, player.getDuration() / 1000 % 60), "OpenSans-Regular.ttf", 10, 0xFF000000);
        } else
            slDur = Paints.GetSL(String.format(Locale.US, "%d:%02d", player.getDuration() / 60000, player.getDuration() / 1000 % 60), "OpenSans-Regular.ttf", 10, 0xFF000000);

    }

    private void setupProgressText() {
        Player.IMediaPlayer player = Player.MP();
        // This is skipped while the player is preparing, so the position text keeps its last
        // value.
        if (player == null || Player.IsPreparing())
            return;
        // The format is chosen by the duration, not the position. So a position of 125,000 ms in a
        // track of an hour or more reads 0:02:05, in the same layout as the duration.
        if (player.getDuration() >= 60 * 60 * 1000) {
            int h = 0;
            int remaining = player.getCurrentPosition();
            while (remaining >= 60 * 60 * 1000) {
                remaining -= 60 * 60 * 1000;
                h++;
            }
            slPos = Paints.GetSL("" + h + String.format(Locale.US, ":%02d:%02d", player.getCurrentPosition() / 60000 % 60, player.getCurrentPosition() / 1000 % 60), "OpenSans-Regular.ttf", 10, 0xFF000000);
        } else
            slPos = Paints.GetSL(String.format(Locale.US, "%d:%02d", player.getCurrentPosition() / 60000, player.getCurrentPosition() / 1000 % 60), "OpenSans-Regular.ttf", 10, 0xFF000000);

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int off = 0;
        // Rows without a web path have no progress bar, so the name is shifted down by
        // RealSizes.d10 instead.
        if (data.path_web == null)
            off = RealSizes.d10;
        if (sl != null) {
            canvas.save();
            canvas.translate(RealSizes.d60, RealSizes.d8 + off);
            sl.draw(canvas);
            canvas.restore();
        }
        if (data.path_web != null) {
            // The bar spans 80% of wTxt. For a wTxt of 200 it is 160 wide, and at a percent of
            // 0.25 the filled part is 40.
            int wProgress = (int) (wTxt * 0.8f);
            rect.set(RealSizes.d60, RealSizes.d30,
                    RealSizes.d60 + wProgress, RealSizes.d34);
            canvas.drawRoundRect(rect, RealSizes.d2, RealSizes.d2, paintGray);
            rect.right = RealSizes.d60 + wProgress * percent;
            canvas.drawRoundRect(rect, RealSizes.d2, RealSizes.d2, paintAccent);

            if (slDur != null) {
                canvas.save();
                // Right-aligns the duration under the bar's end by subtracting the width of its
                // first line.
                canvas.translate(RealSizes.d60 + wProgress - slDur.getLineWidth(0), RealSizes.d34);
                slDur.draw(canvas);
                canvas.restore();
            }
            if (slPos != null) {
                canvas.save();
                canvas.translate(RealSizes.d60, RealSizes.d34);
                slPos.draw(canvas);
                canvas.restore();
            }
        }
    }

    @Override
    public void handle(@NotNull Integer messageId, Object message) {
        if (Player.EVENT_UPDATE.equals(messageId))
            if (Player.GetUrl() != null && Player.GetUrl().equals(data.path_web)) {
                percent = Player.MP().getCurrentPosition() / (float) Player.MP().getDuration();
                setupProgressText();
                if (slDur == null)
                    setupDuration();
                invalidate();
            } else if (percent > 0.0001f) {
                percent = 0;
                slDur = null;
                slPos = null;
                invalidate();
            }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Binding on attach and unbinding on detach limit the event updates to rows that are in a
        // window.
        EventsUtils.Bind(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventsUtils.Unbind(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The name layout is built once per binding, from the width offered at that measure. The
        // data must already be set, because its name is read here.
        if (sl == null) {
            wTxt = MeasureSpec.getSize(widthMeasureSpec) - RealSizes.d100;
            sl = ImageDrawer2.trimChars(data.name, 1, Paints.GetPaint("OpenSans-Regular.ttf", 14, 0xFF000000), wTxt);
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(RealSizes.d60, MeasureSpec.EXACTLY));
    }

    @Override
    public void actualizeData(DataResultAudioList.DataResultAudio data) {
        this.data = data;
    }

    @Override
    public void changeData(DataResultAudioList.DataResultAudio data) {
        // Clears the progress and animates the check circle to the new selection, but keeps the
        // cached layouts.
        percent = 0;
        this.data = data;
        checkCircle.setChecked(data.isSelected, true);
    }

    @Override
    public void setData(int pos, DataResultAudioList.DataResultAudio data) {
        // A full rebind: the cached layouts are dropped so later measures and updates rebuild
        // them. The check circle is set without animation, and the web path is handed to the play
        // control.
        this.data = data;
        sl = null;
        slDur = null;
        slPos = null;
        checkCircle.setChecked(data.isSelected, false);
        uiPlay.setData(data.path_web);
    }
}

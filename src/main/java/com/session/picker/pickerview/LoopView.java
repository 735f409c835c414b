/*
 * Draws a looping list of strings: the middle row in larger black text, the rows around it in
 * gray, with two lines marking the middle. offset is the one piece of state that motion changes. A
 * drag adds to it, a fling hands it to the Scroller, and computeScroll copies the Scroller's
 * position back into it on each frame. When motion stops and no finger is down, snap runs a short
 * scroll to the nearest whole item. The end of that snap sets selected and calls the listener,
 * while setInitPosition and setArrayList move the wheel without telling it.
 */
package com.session.picker.pickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * A wheel of text items that loops: the selected item is in the middle row, a drag or fling turns
 * the wheel, and once it settles on an item the listener is told its position.
 */
public class LoopView extends View {
    /** Rows shown; the middle one is the selected item. */
    private static final int VISIBLE_ITEMS = 3;

    private final Paint paintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintLine = new Paint();
    /**
     * The Scroller runs both flings and snaps, and isFlinging and isSnapping tell which of the two
     * is running.
     */
    private final Scroller scroller;
    private final GestureDetector detector;

    private ArrayList<String> items = new ArrayList<>();
    private ItemSelectListener listener;
    /**
     * Kept between 0 and size - 1, or 0 when the list is empty.
     */
    private int selected = 0;
    /** Turn of the wheel in pixels: item i is in the middle at i * itemHeight. */
    private float offset = 0;
    /**
     * Holds a third of the view height, and 0 until the first layout; onDraw, snap and
     * computeScroll do nothing while it is 0.
     */
    private int itemHeight = 0;
    /**
     * Set while a snap runs, so computeScroll takes its end as a settle.
     */
    private boolean isSnapping = false;
    /**
     * Set from down until up or cancel, and no snap starts while it is set.
     */
    private boolean isTouching = false;
    /**
     * Makes the end of a fling always snap and report, even when it stops exactly on an item.
     */
    private boolean isFlinging = false;

    public LoopView(Context context) {
        super(context);
        float scaled = context.getResources().getDisplayMetrics().scaledDensity;
        paintCenter.setColor(Color.BLACK);
        paintCenter.setTextSize(16 * scaled);
        paintCenter.setTextAlign(Paint.Align.CENTER);
        paintOuter.setColor(0xFFAFAFAF);
        paintOuter.setTextSize(14 * scaled);
        paintOuter.setTextAlign(Paint.Align.CENTER);
        paintLine.setColor(0xFFD0D0D0);
        paintLine.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        scroller = new Scroller(context);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops any fling or snap where it is. Clearing isSnapping keeps a snap
                // stopped this way from being taken as a settle.
                scroller.forceFinished(true);
                isSnapping = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the previous y minus the new y, so dragging up grows offset and
                // brings later items to the middle.
                offset += distanceY;
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated for the same reason. The bounds of half the int range
                // let the wheel run far past either end, since rows wrap.
                scroller.fling(0, Math.round(offset), 0, (int) -velocityY, 0, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2);
                isFlinging = true;
                invalidate();
                return true;
            }
        });
    }

    public void setListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    public void setArrayList(ArrayList<String> items) {
        // A null list counts as empty. The old selection is kept and clamped to the new size.
        this.items = items != null ? items : new ArrayList<String>();
        setInitPosition(selected);
    }

    /** Shows the item at this position in the middle, without telling the listener. */
    public void setInitPosition(int position) {
        scroller.forceFinished(true);
        isSnapping = false;
        isFlinging = false;
        // With 5 items, position 7 becomes 4 and position -2 becomes 0.
        selected = items.isEmpty() ? 0 : Math.max(0, Math.min(position, items.size() - 1));
        // Before the first layout itemHeight is 0, so offset is 0 here; onSizeChanged sets it
        // again from selected once the height is known.
        offset = selected * itemHeight;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A height of 300 px, for example, gives rows of 100 px.
        itemHeight = Math.max(1, h / VISIBLE_ITEMS);
        // Any partial turn is dropped, so selected sits in the middle at the new size.
        offset = selected * itemHeight;
    }

    private int wrap(int index) {
        int size = items.size();
        // Java's % keeps the sign, so the size is added back: with 5 items, -1 gives 4 and 7 gives
        // 2. Callers check for an empty list first, since a size of 0 would divide by zero.
        return ((index % size) + size) % size;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty() || itemHeight == 0) return;
        int centerY = getHeight() / 2;
        // floor keeps negative offsets right. With rows of 100 px, offset 250 gives first 2 and
        // shift 50, and offset -30 gives first -1 and shift 70.
        int first = (int) Math.floor(offset / itemHeight);
        float shift = offset - first * itemHeight;
        float x = getWidth() / 2f;
        // With three visible rows, i runs from -2 to 2; the extra row at each side fills the gap
        // that a partial turn leaves at the edges.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            float rowCenter = centerY + i * itemHeight - shift;
            // Only the row whose center is within half a row of the middle gets the larger black
            // paint.
            Paint paint = Math.abs(rowCenter - centerY) < itemHeight / 2f ? paintCenter : paintOuter;
            // Shifts the baseline so the text is centered vertically on rowCenter.
            float baseline = rowCenter - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(items.get(wrap(first + i)), x, baseline, paint);
        }
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paintLine);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paintLine);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector runs first, so on the up that ends a fling the Scroller is already running;
        // in that case snapping is left to computeScroll.
        boolean handled = detector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) isTouching = true;
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            isTouching = false;
            if (scroller.isFinished()) snap();
        }
        return handled || super.onTouchEvent(event);
    }

    /** Turns the wheel to the nearest item. */
    private void snap() {
        if (items.isEmpty() || itemHeight == 0) return;
        // With rows of 100 px, offset 240 snaps to 200 and offset 260 snaps to 300.
        int target = Math.round(offset / itemHeight) * itemHeight;
        isSnapping = true;
        isFlinging = false;
        // The scroll lasts 200 ms and starts from the rounded offset that its distance is measured
        // from.
        scroller.startScroll(0, Math.round(offset), 0, target - Math.round(offset), 200);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, its position becomes offset and another frame is requested; the
        // settle steps below run once it has stopped.
        if (scroller.computeScrollOffset()) {
            offset = scroller.getCurrY();
            invalidate();
            return;
        }
        if (items.isEmpty() || itemHeight == 0) return;
        if (!isSnapping) {
            // A fling has just ended (or nothing ran): settle on an item after a fling or when not on one.
            if (!isTouching && (isFlinging || offset != Math.round(offset / itemHeight) * itemHeight)) snap();

            return;
        }
        isSnapping = false;
        // After a long turn, offset may lie far outside the list. With 5 items of 100 px, offset
        // 1200 gives selected 2, and offset is then brought back within the list so it does not
        // keep growing.
        selected = wrap(Math.round(offset / itemHeight));
        offset = selected * itemHeight;
        invalidate();
        // The listener is called on every settle, even one that lands on the same item as before.
        if (listener != null) listener.onItemSelect(selected);
    }
}

package ru.braravik;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import com.garraria.Display;
import com.garraria.Paints;
import com.garraria.RealSizes;
import com.garraria.ScreenUtils;

/**
 * A {@link android.widget.AdapterView AdapterView} similar to Android's built-in
 * Gallery, except supporting one-at-a-time snapping behavior, in addition to
 * some other feature differences.
 * <p/>
 * <p/>
 * The following lists differences between this custom view and Gallery:
 * <ul>
 * <li>
 * <p>
 * Spacing is not configurable, it's a function of the container (this view)'s width,
 * and the {@link #paddingPage paddingPage} property.
 * </p>
 * </li>
 * <li>
 * <p>
 * No onSelectionChanged event; instead register a
 * {@link ru.braravik.SnapGalleryView.ViewSelectedListener ViewSelectedListener}
 * on this view to be notified of selection changed events, by calling {@link #setEventsListener eventsListener}.
 * The {@link ru.braravik.SnapGalleryView.ViewSelectedListener#onViewSelected onViewSelected()}
 * callback is called whenever the selected position changes.
 * </p>
 * </li>
 * </ul>
 */
public class SnapGalleryView extends AdapterView<Adapter> {

	boolean bool_w_init = false;

	/**
	 * Gap between adjacent pages; each neighbor sits one view width plus this gap away from the
	 * selected page.
	 */
	int paddingPage = RealSizes.d16;
	float alpha = 1.0f;
	int lastX = 0;
	int left;
	public int topPaddingIndicator = Display.INSTANCE.getTopPadding() + ScreenUtils
			.getRealSizeInt(54);
	/**
	 * Time of the previous indicator frame, used to fade the indicator by the time that has
	 * passed.
	 */
	long lastDraw = 0;
	// Width change marker (left - right) of the last layout pass
	int widthMarker = -3;

	public interface ViewSelectedListener {
		/**
		 * Callback when the selected view has changed.
		 *
		 * @param parent
		 *            The AdapterView where the selection happened
		 * @param view
		 *            The view within the AdapterView that was selected
		 * @param position
		 *            The position of the view in the adapter
		 */
		public void onViewSelected(AdapterView<?> parent, View view,
				int position);

		/**
		 * A touch gesture on the gallery starts (down) or ends (up).
		 */
		public void onDown();

		public void onUp();
	}

	private ViewSelectedListener mEventsListener;
	SelectionListener event_selection;

	private final SwipeGestureDetector.GestureCallback mOnSwipeListener = new SwipeGestureDetector.GestureCallback() {
		@Override
		public boolean onGesture(SwipeGestureDetector.GestureType type, float distanceX, float distanceY) {
			return SnapGalleryView.this.onGesture(type, distanceX, distanceY);
		}
	};

	protected final SwipeGestureDetector mSwipeDetector = new SwipeGestureDetector(
			"AltGallery", mOnSwipeListener);

	private boolean mIsDragging;

	/**
	 * Set when the next move has to decide whether the gesture is a
	 * horizontal drag
	 */
	private boolean mIsInGestureDirectionDetect;

	private final SnapRunnable mSnapRunnable = new SnapRunnable();

	private Adapter mAdapter;

	private Rect mChildFrame;

	/**
	 * Both are -1 until the first selection after an adapter is set; child i always shows adapter
	 * item mAdapterIndexOfFirstChild + i.
	 */
	private int mAdapterIndexOfSelectedChild = -1;
	private int mAdapterIndexOfFirstChild = -1;

	public static int Color = android.graphics.Color.WHITE;
	int progressColor = Color;

	public SnapGalleryView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	private int adapterIndex(int childIndex) {
		return mAdapterIndexOfFirstChild + childIndex;
	}

	private int childIndex(int adapterIndex) {
		return adapterIndex - mAdapterIndexOfFirstChild;
	}

	private void createAndAddChild(int childIndex, int adapterIndex,
			View recycled) {
		final View child = mAdapter.getView(adapterIndex, recycled, this);
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		}
		addViewInLayout(child, childIndex, params);
		// Inserting at child 0, or into an empty view, makes this item the new first one, so
		// adapterIndex() stays correct for every child.
		if ((childIndex == 0) || (mAdapterIndexOfFirstChild < 0)) {
			mAdapterIndexOfFirstChild = adapterIndex;
		}
	}

	private void fireSelected() {
		if (mEventsListener == null) {
			return;
		}
		mEventsListener.onViewSelected(SnapGalleryView.this,
				getChildAt(selectedIndex()), mAdapterIndexOfSelectedChild);
	}

	private boolean isInSnap() {
		return !mSnapRunnable.mScroller.isFinished();
	}

	private void layoutOneChild(int childIndex) {
		int selectedIndex = selectedIndex();
		int adapterIndex = adapterIndex(childIndex);

		int parentW = this.getWidth();
		int parentH = this.getHeight();

		View selected = getChildAt(selectedIndex);
		int selectedLeft = selected != null ? selected.getLeft() : 0;

		// Children are placed relative to the selected child's current left, so an offset applied
		// during a drag or snap survives relayout. With a width of 1080 and a paddingPage of 40,
		// the next item starts 1120 to the right of the selected one.
		int left = selectedLeft
				+ ((adapterIndex - mAdapterIndexOfSelectedChild) * (parentW + paddingPage));
		int top = 0;

		View child = getChildAt(childIndex);
		ViewGroup.LayoutParams childLp = child.getLayoutParams();
		if (childLp == null) {
			childLp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
		// With an exact parent size, MATCH_PARENT measures exactly and WRAP_CONTENT at most to
		// this size; the layout below uses the full view bounds in both cases.
		int childW = MeasureSpec.makeMeasureSpec(parentW,
				MeasureSpec.EXACTLY);
		int childWSpec = ViewGroup.getChildMeasureSpec(childW, 0,
				childLp.width);
		int childH = MeasureSpec.makeMeasureSpec(parentH,
				MeasureSpec.EXACTLY);
		int childHSpec = ViewGroup.getChildMeasureSpec(childH, 0,
				childLp.height);
		child.measure(childWSpec, childHSpec);
		int right = left + parentW;
		int bottom = top + parentH;
		child.layout(left, top, right, bottom);
	}

	private void offsetChildrenLeftAndRight(int offset) {
		refreshWindow();
		int count = getChildCount();
		for (int childIndex = 0; childIndex < count; childIndex++) {
			getChildAt(childIndex).offsetLeftAndRight(offset);
		}
		// The relayout anchors on the moved selected child, so the offset is kept.
		requestLayout();
	}

	private int pointToChildIndex(int x, int y) {
		// The frame is reused across calls to avoid allocating during touch handling. Only visible
		// children count, and -1 means no child covers the point.
		Rect frame = mChildFrame;
		if (frame == null) {
			mChildFrame = frame = new Rect();
		}
		View child;
		int count = getChildCount();
		for (int childIndex = 0; childIndex < count; childIndex++) {
			child = getChildAt(childIndex);
			if (child.getVisibility() == View.VISIBLE) {
				child.getHitRect(frame);
				if (frame.contains(x, y)) {
					return childIndex;
				}
			}
		}
		return -1;
	}

	private View removeChild(int childIndex) {
		final View child = getChildAt(childIndex);
		detachViewFromParent(childIndex);
		removeViewInLayout(child);
		// Dropping child 0 shifts the window, so the next child keeps its adapter index.
		if (childIndex == 0) {
			++mAdapterIndexOfFirstChild;
		}
		return child;
	}

	/**
	 * Makes sure the selected adapter position and its two adjacent
	 * positions have child views, using the supplied adapter.
	 *
	 * @param selectedIndex
	 *            Adapter index of the selected item
	 */
	private void repopulateChildren(final int selectedIndex) {
		mAdapterIndexOfSelectedChild = selectedIndex;
		final int firstAdapterIndex = Math.max(0, selectedIndex - 1);
		final int lastAdapterIndex = Math.min(mAdapter.getCount() - 1,
				selectedIndex + 1);
		View recycledChild = null;
		// Remove any children out of [first, last] index range
		for (int i = 0; i < getChildCount(); i++) {
			int childAdapterIndex = adapterIndex(i);
			if ((childAdapterIndex < firstAdapterIndex)
					|| (childAdapterIndex > lastAdapterIndex)) {
				recycledChild = removeChild(i);
				// Step back because the later children moved down one slot. Only the last removed
				// view is kept for reuse.
				i--;
			}
		}
		if (getChildCount() == 0) {
			mAdapterIndexOfFirstChild = -1;
		}

		// Add any needed children
		for (int i = firstAdapterIndex; i <= lastAdapterIndex; i++) {
			if ((i < mAdapterIndexOfFirstChild)
					|| (i > (mAdapterIndexOfFirstChild + getChildCount() - 1))
					|| (mAdapterIndexOfFirstChild == -1)) {
				// New items before the current first go to slot 0; items after the last are added
				// at i - first.
				int childIndex = (mAdapterIndexOfFirstChild < 0)
						|| (i < mAdapterIndexOfFirstChild) ? 0 : (i - mAdapterIndexOfFirstChild);
				createAndAddChild(childIndex, i, recycledChild);
				// The recycled view is handed to the adapter at most once.
				recycledChild = null;
			}
		}

		// The listener runs before the pending layout, so the new views may not be positioned yet.
		fireSelected();

		requestLayout();
		refreshWindow();
	}

	/**
	 * Selects the given adapter position, populating it and its two adjacent
	 * positions, using the supplied adapter.
	 *
	 * @param adapterIndex
	 *            The adapter index
	 */
	private void selectPosition(final int adapterIndex) {
		if (mAdapterIndexOfSelectedChild == adapterIndex) {
			return;
		}
		repopulateChildren(adapterIndex);
	}

	private int selectedIndex() {
		return childIndex(mAdapterIndexOfSelectedChild);
	}

	/**
	 * @see android.widget.AdapterView#computeHorizontalScrollOffset()
	 */
	@Override
	protected int computeHorizontalScrollOffset() {
		// Scroll metrics are in item units: offset is the selected index, range the item count and
		// extent 1. With 10 items and item 3 selected, the thumb covers the fourth tenth.
		return mAdapterIndexOfSelectedChild;
	}

	/**
	 * @see android.widget.AdapterView#computeHorizontalScrollRange()
	 */
	@Override
	protected int computeHorizontalScrollRange() {
		return mAdapter.getCount();
	}

	public void destroy() {
		if (null != mAdapter) {
			while (getChildCount() > 0) {
				View child = getChildAt(0);
				detachViewFromParent(0);
				removeViewInLayout(child);
			}

			mAdapter = null;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {

		// The indicator is drawn after the children so it lies on top of them.
		super.dispatchDraw(canvas);

		try {
			int viewSize = getMeasuredWidth();

			int adapterCount = getAdapter().getCount();
			int intSize10 = RealSizes.d10;
			int pos = (viewSize / adapterCount);
			int progressW = intSize10 < pos ? pos : intSize10;
			int countPages = adapterCount;

			int backGroundRight = viewSize - progressW;
			int selections = mAdapterIndexOfSelectedChild;

			int offset = left = getSelectedView().getLeft();

			// Integer math. With a width of 1000, 5 pages and a bar width of 200, the track ends
			// at 800. Page 2 at rest gives 2*800/4 = 400, and dragging it 500 to the left moves
			// the bar right by 800*500/(1000*4) = 100 when paddingPage is 0. A single page or an
			// empty adapter divides by zero and ends in the catch below.
			int right = ((selections * backGroundRight) / (countPages - 1))
					- ((backGroundRight * offset) / ((viewSize + paddingPage) * (countPages - 1)));

			// Show the indicator again whenever its position changes
			if (lastX != right) {
				alpha = 1.0f;
			}
			lastX = right;
			Rect FRect = Paints.Rect;
			Paint sePaint = Paints.FillPaint;

			int top = topPaddingIndicator;
			if (alpha > 0) {
				FRect.set(right, top, right + progressW, top
						+ RealSizes.d4);
				sePaint.setColor(progressColor);
				sePaint.setAlpha((int) (255 * alpha));
				canvas.drawRect(FRect, sePaint);
				long delta = 0;
				long time = System.currentTimeMillis();
				delta = (time - lastDraw);
				// Gaps longer than a second count as zero, so the first frame after a pause does
				// not fade the bar at once.
				if (delta > 1000)
					delta = 0;
				lastDraw = time;
				// Fade the indicator out over one second
				alpha = alpha - delta / 1000f;
				if (alpha > 0) {
					// Redraw about every 30 ms until alpha reaches zero.
					postInvalidateDelayed(30);
				}

			}
		} catch (Exception e) {
			// The indicator is skipped when it cannot be drawn
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent ev) {
		// Suppress key events while snapping
		if (!isInSnap()) {
			return (super.dispatchKeyEvent(ev));
		} else {
			return (true);
		}
	}

	protected boolean doScroll(float distanceX) {
		try {
			// Once a horizontal drag starts, ancestors may no longer intercept the rest of the
			// gesture.
			getParent().requestDisallowInterceptTouchEvent(true);

			View selected = getChildAt(selectedIndex());
			int selectedLeft = selected.getLeft();
			boolean allowFling = false;

			// Horizontal scrolling is ignored past the first or last item.
			boolean atStart = (mAdapterIndexOfSelectedChild == 0)
					&& (selectedLeft > 0);
			boolean atEnd = (mAdapterIndexOfSelectedChild == (mAdapter
					.getCount() - 1)) && (selectedLeft < 0);
			// Once the first item is pulled right of the edge, or the last item left of it, all
			// further deltas are dropped until the snap on release.
			allowFling = atStart || atEnd;

			offsetChildrenLeftAndRight(-Math.round(allowFling ? 0.0f : distanceX));
			invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	public ViewSelectedListener getEventsListener() {
		return mEventsListener;
	}

	@Override
	public Object getSelectedItem() {
		if (mAdapter == null) {
			return null;
		}
		return mAdapter.getItem(mAdapterIndexOfSelectedChild);
	}

	@Override
	public View getSelectedView() {
		return getChildAt(selectedIndex());
	}

	/**
	 * Gets the current selection, which is already updated while a snap
	 * animation is running.
	 */
	public int getSelection() {
		return mAdapterIndexOfSelectedChild;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A detach released the children; a reattach builds them again around the selection.
		if (mAdapter != null && getChildCount() == 0 && mAdapterIndexOfSelectedChild >= 0) {
			repopulateChildren(mAdapterIndexOfSelectedChild);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// The adapter stays, so the gallery can be attached again.
		Adapter adapter = mAdapter;
		destroy();
		mAdapter = adapter;
		bool_w_init = false;
		super.onDetachedFromWindow();
	}

	protected boolean onGesture(SwipeGestureDetector.GestureType type,
			float distanceX, float distanceY) {

		switch (type) {
		case MOVE:
			return onScroll(distanceX, distanceY);

		case SWIPE_LEFT:
			// Swiping left brings in the next item, swiping right the previous one.
			return onSwipe(1);
		case SWIPE_RIGHT:
			return onSwipe(-1);

		case SINGLETAP:
			try {

				View childAt = getChildAt(selectedIndex());

				performItemClick(childAt,
						mAdapterIndexOfSelectedChild, childAt.getId());
			} catch (Exception e) {
				e.printStackTrace();
			}

			return true;

		case POINTER_DOWN:
			// A new pointer restarts direction detection for the next move.
			mIsInGestureDirectionDetect = true;
			return true;
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (mEventsListener != null) {
				mEventsListener.onDown();
			}
			// Start tracking direction of movement
			mIsDragging = false;
			mIsInGestureDirectionDetect = true;

			mSwipeDetector.onTouchEvent(ev);
			// The down is not intercepted, so children still receive it; moves are taken once the
			// detector consumes them.
			return false;

		case MotionEvent.ACTION_MOVE:
			return mSwipeDetector.onTouchEvent(ev);
		}

		return false;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		super.onLayout(changed, l, t, r, b);

		// widthMarker holds l - r. Starting at -3 makes the first layout of any width other than 3 call
		// refreshWindow.
		if (widthMarker != -r + l) {
			widthMarker = l - r;

			refreshWindow();

		}
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			layoutOneChild(i);
		}
	}

	protected boolean onScroll(float distanceX, float distanceY) {
		if (mIsInGestureDirectionDetect) {
			// Direction is decided once per gesture from the first move. A mostly horizontal move
			// drags the pages; any other move is left alone.
			mIsDragging = (Math.abs(distanceX) > Math.abs(distanceY));
			mIsInGestureDirectionDetect = false;
		}
		if (mIsDragging) {
			return doScroll(distanceX);

		} else {
			return false;
		}
	}

	protected boolean onSwipe(int direction) {
		// A swipe snaps only when the gesture was not already dragging pages; after a drag, the
		// snap on release picks the target.
		if (!mIsDragging) {
			snapToChild(direction);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean consumed = mSwipeDetector.onTouchEvent(ev);

		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			mIsInGestureDirectionDetect = false;
			mIsDragging = false;
			// Release always snaps and reports the event consumed, whatever the detector returned.
			consumed = onUp();
			break;
		}

		return consumed;
	}

	protected boolean onUp() {
		if (mEventsListener != null) {
			mEventsListener.onUp();
		}
		// A running snap is left to finish.
		if (!isInSnap()) {
			snapToChild(0);
		}
		return true;
	}

	@Override
	public void requestChildFocus(View child, View focused) {
		// Locate given child.
		int childIndex = -1;
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			if (getChildAt(i) == child) {
				childIndex = i;
				break;
			}
		}

		// Get corresponding index of currently selected child
		int selectedIndex = selectedIndex();

		// Snapping is only desired if the selection is different.
		if ((childIndex != -1) && (childIndex != selectedIndex)) {
			// Snap in the focused index item.
			snapToChild(childIndex - selectedIndex);
		}

		super.requestChildFocus(child, focused);
	}

	@Override
	public void setAdapter(Adapter adapter) {
		destroy();
		mAdapter = adapter;
		// With -1 the next selection builds the children from scratch.
		mAdapterIndexOfSelectedChild = -1;
		mAdapterIndexOfFirstChild = -1;
	}

	public void setEventsListener(ViewSelectedListener eventsListener) {
		mEventsListener = eventsListener;
	}

	public interface SelectionListener {
		public abstract void Select(int position);
	}

	public void setOnSelectionChange(SelectionListener event_selection) {
		this.event_selection = event_selection;
	}

	@Override
	public void setSelection(int position) {

		if (mAdapterIndexOfSelectedChild == position) {
			return;
		}
		// The listener hears the request even when the position is past the end and nothing
		// changes.
		if (event_selection != null) {
			event_selection.Select(position);
		}
		int count = getAdapter().getCount();
		// Positions at or past the item count are ignored.
		if (position < count) {
			repopulateChildren(position);
		}
	}

	protected void snapToChild(int deltaIndex) {
		try {
			// Here the listener receives the delta, not an adapter position.
			SelectionListener event_selection = this.event_selection;
			if (event_selection != null) {
				event_selection.Select(deltaIndex);
			}

			View child = null;
			int childIndex = -1;
			if (deltaIndex < 0) {
				// Probe just outside the left or right edge at mid height to find the partly
				// visible neighbor in the swipe direction.
				childIndex = pointToChildIndex(-paddingPage - 1, getHeight() / 2);
			} else if (deltaIndex > 0) {
				childIndex = pointToChildIndex(getWidth() + paddingPage + 1,
						getHeight() / 2);
			}
			if (childIndex >= 0) {
				child = getChildAt(childIndex);
			} else {
				childIndex = pointToChildIndex(getWidth() / 2, getHeight() / 2);
				if (childIndex == -1) {
					// Snap to current item
					childIndex = selectedIndex();
				}
				child = getChildAt(childIndex);
			}

			// A child already aligned at 0 needs no snap, and the selection stays as it is.
			if (child.getLeft() == 0) {
				return;
			}

			// The selection changes before the animation, so getSelection already reports the
			// target while snapping.
			selectPosition(adapterIndex(childIndex));
			mSnapRunnable.start(child.getLeft(), childIndex);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected int computeHorizontalScrollExtent() {
		return 1;
	}

	private class SnapRunnable implements Runnable {
		private int mIndex;
		private int mLastX;
		private final Scroller mScroller = new Scroller(getContext(),
				new LinearInterpolator());

		@Override
		public void run() {
			// The scroller runs from 0 to the child's left over 200 ms linearly. Each frame moves
			// the children by the step since the previous frame, so in total they shift left by
			// that amount. With a left of 600 and frames at 300 and 600, both frames move by -300.
			boolean isFinished = !mScroller.computeScrollOffset();
			int x = mScroller.getCurrX();
			int delta = mLastX - x;
			offsetChildrenLeftAndRight(delta);
			invalidate();
			// The finished frame has already applied the final step, so nothing more is posted.
			if (!isFinished) {
				mLastX = x;
				post(this);
			}
		}

		public void start(int x, int toIndex) {
			mIndex = toIndex;
			mLastX = 0;
			mScroller.startScroll(0, 0, x, 0, 200);
			post(this);
		}
	}

	@SuppressLint("Range")
	void refreshWindow() {
	}
}

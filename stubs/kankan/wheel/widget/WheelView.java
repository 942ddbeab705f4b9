// Stand-in for the android-wheel library's WheelView (not served by any Maven registry): a small
// vertical wheel that shows visibleItems adapter rows around the current item, which sits in the
// middle; a drag or a fling moves the current item.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.R;
import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends LinearLayout {

	/** Delay between the single-row steps of a fling, in ms. */
	private static final int FLING_STEP_DELAY = 40;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private boolean isCyclic = false;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private Drawable centerDrawable;

	private boolean isScrollingPerformed;
	private float lastTouchY;
	private int dragOffset;
	private VelocityTracker velocityTracker;
	private int flingSteps;

	private final Runnable flingStep = new Runnable() {
		public void run() {
			int direction = flingSteps > 0 ? 1 : -1;
			if (flingSteps != 0 && moveBy(direction)) {
				flingSteps -= direction;
			} else {
				flingSteps = 0;
			}
			if (flingSteps != 0) {
				postDelayed(this, FLING_STEP_DELAY);
			} else {
				finishScrolling();
			}
		}
	};

	public WheelView(Context context) {
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		setBackgroundResource(R.drawable.wheel_bg);
		centerDrawable = getContext().getDrawable(R.drawable.wheel_val);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		// Views of the old adapter are not handed to the new one.
		removeAllViews();
		rebuildItems();
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		rebuildItems();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		rebuildItems();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * An index outside the adapter wraps round on a cyclic wheel and is ignored on any other.
	 */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			index = ((index % count) + count) % count;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			rebuildItems();
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
				listener.onChanged(this, old, currentItem);
			}
		}
	}

	private boolean moveBy(int delta) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return false;
		}
		int index = currentItem + delta;
		if (!isCyclic && (index < 0 || index >= viewAdapter.getItemsCount())) {
			return false;
		}
		setCurrentItem(index);
		return true;
	}

	/**
	 * Lays out one row per visible item, the current item in the middle; rows past the ends of a
	 * non-cyclic wheel are kept as invisible spacers of the same size.
	 */
	private void rebuildItems() {
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = getChildAt(i);
		}
		removeAllViews();
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		int first = currentItem - visibleItems / 2;
		for (int i = 0; i < visibleItems; i++) {
			int index = first + i;
			boolean spacer = false;
			if (isCyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				spacer = true;
				index = 0;
			}
			View item = viewAdapter.getItem(index, i < old.length ? old[i] : null, this);
			if (item != null) {
				item.setVisibility(spacer ? INVISIBLE : VISIBLE);
				addView(item);
			}
		}
	}

	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
			int parentHeightMeasureSpec, int heightUsed) {
		// Each row keeps its own height, even where the rows are taller than the wheel.
		super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed,
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The current item sits in the middle of the wheel; the rows around it are cut at the edges.
		View center = getChildAt(visibleItems / 2);
		if (center != null) {
			int offset = (getPaddingTop() + b - t - getPaddingBottom() - center.getHeight()) / 2 - center.getTop();
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).offsetTopAndBottom(offset);
			}
		}
	}

	private int getItemHeight() {
		if (getChildCount() > 0 && getChildAt(0).getHeight() > 0) {
			return getChildAt(0).getHeight();
		}
		return Math.max(1, getHeight() / Math.max(1, visibleItems));
	}

	/**
	 * Only the frame over the middle row is drawn; the library's wheel also shades its top and
	 * bottom edges.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The frame over the middle row stays put while the rows are dragged under it.
		View center = getChildAt(visibleItems / 2);
		if (center != null && centerDrawable != null) {
			int top = center.getTop() + getScrollY();
			centerDrawable.setBounds(0, top, getWidth(), top + center.getHeight());
			centerDrawable.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Rows are only pictures: every touch on the wheel moves the wheel.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		int itemHeight = getItemHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			removeCallbacks(flingStep);
			flingSteps = 0;
			lastTouchY = event.getY();
			dragOffset = 0;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			startScrolling();
			dragOffset += (int) (event.getY() - lastTouchY);
			lastTouchY = event.getY();
			// Dragging down brings the earlier items into the middle.
			while (dragOffset >= itemHeight && moveBy(-1)) {
				dragOffset -= itemHeight;
			}
			while (dragOffset <= -itemHeight && moveBy(1)) {
				dragOffset += itemHeight;
			}
			// At the end of a non-cyclic wheel the rows go no further.
			dragOffset = dragOffset % itemHeight;
			scrollTo(0, -dragOffset);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = event.getAction() == MotionEvent.ACTION_UP ? velocityTracker.getYVelocity() : 0;
			velocityTracker.recycle();
			velocityTracker = null;
			scrollTo(0, 0);
			if (isScrollingPerformed) {
				// Snap to the nearest row, then travel on a quarter second's worth of the fling.
				flingSteps = -Math.round((float) dragOffset / itemHeight)
						- (int) (velocity / 4 / itemHeight);
				dragOffset = 0;
				if (flingSteps != 0) {
					post(flingStep);
				} else {
					finishScrolling();
				}
			}
			break;
		}
		return true;
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				listener.onScrollingFinished(this);
			}
		}
	}
}

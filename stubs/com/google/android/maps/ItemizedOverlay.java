// Stand-in for Google Maps API v1 (the retired com.google.android.maps add-on): a layer of pins
// drawn with one marker; a tap on a pin reaches onTap(index), and setFocus tells the focus
// listener.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	public interface OnFocusChangeListener {
		void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus);
	}

	private final Drawable mDefaultMarker;
	private final List<Item> mItems = new ArrayList<Item>();
	private Item mFocus;
	private OnFocusChangeListener mOnFocusChangeListener;

	public ItemizedOverlay(Drawable defaultMarker) {
		mDefaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/**
	 * Reads the items in again through size() and createItem().
	 */
	protected final void populate() {
		List<Item> items = new ArrayList<Item>();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
		synchronized (mItems) {
			mItems.clear();
			mItems.addAll(items);
		}
	}

	public Item getItem(int position) {
		synchronized (mItems) {
			return mItems.get(position);
		}
	}

	public Item getFocus() {
		return mFocus;
	}

	public void setFocus(Item item) {
		if (item == mFocus) {
			return;
		}
		mFocus = item;
		if (mOnFocusChangeListener != null) {
			mOnFocusChangeListener.onFocusChanged(this, item);
		}
	}

	public void setOnFocusChangeListener(OnFocusChangeListener listener) {
		mOnFocusChangeListener = listener;
	}

	/**
	 * Sets the bounds so that the bottom middle of the marker sits on the point.
	 */
	protected static Drawable boundCenterBottom(Drawable balloon) {
		int width = balloon.getIntrinsicWidth();
		int height = balloon.getIntrinsicHeight();
		balloon.setBounds(-width / 2, -height, width - width / 2, 0);
		return balloon;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The real overlay draws marker shadows in this pass, but this stub draws none.
		if (shadow || mDefaultMarker == null) {
			return;
		}
		Point point = new Point();
		for (Item item : snapshot()) {
			mapView.getProjection().toPixels(item.getPoint(), point);
			canvas.save();
			canvas.translate(point.x, point.y);
			// The real overlay uses an item's own marker when it has one, but this stub always
			// uses the default.
			mDefaultMarker.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		if (mDefaultMarker == null) {
			return false;
		}
		Point tap = mapView.getProjection().toPixels(p, null);
		Point point = new Point();
		List<Item> items = snapshot();
		// The pin drawn last lies on top.
		for (int i = items.size() - 1; i >= 0; i--) {
			mapView.getProjection().toPixels(items.get(i).getPoint(), point);
			if (mDefaultMarker.getBounds().contains(tap.x - point.x, tap.y - point.y)) {
				return onTap(i);
			}
		}
		return false;
	}

	protected boolean onTap(int index) {
		return false;
	}

	private List<Item> snapshot() {
		synchronized (mItems) {
			return new ArrayList<Item>(mItems);
		}
	}
}

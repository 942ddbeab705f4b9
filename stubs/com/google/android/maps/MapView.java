// Stand-in for Google Maps API v1 (the retired com.google.android.maps add-on): a ViewGroup with a
// centre point and a zoom level (Web Mercator) but no map tiles. It draws a plain background and
// its overlays, places child views at the points of their MapView.LayoutParams, pans on a drag and
// hands a tap to the overlays, topmost first.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Only a centre and a zoom level stand in for map data here, so child layout, overlay drawing and
 * tap lookup all go through the Web Mercator maths of worldX, worldY and the projection; the tile
 * loading and the API key that the real MapView needs are absent.
 */
public class MapView extends ViewGroup {

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int TOP_LEFT = Gravity.TOP | Gravity.LEFT;
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		/** Where the view is pinned; null pins it to the top left corner of the map. */
		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
			this.alignment = TOP_LEFT;
		}
	}

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom = 4;
	private boolean satellite;
	private boolean traffic;

	private float downX, downY, lastX, lastY;
	private boolean dragging;

	private final Projection projection = new Projection() {
		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) {
				out = new Point();
			}
			out.x = (int) Math.round(worldX(in) - worldX(center) + getWidth() / 2.0);
			out.y = (int) Math.round(worldY(in) - worldY(center) + getHeight() / 2.0);
			return out;
		}

		public GeoPoint fromPixels(int x, int y) {
			double size = worldSize();
			double wx = worldX(center) + x - getWidth() / 2.0;
			double wy = worldY(center) + y - getHeight() / 2.0;
			double lon = (wx / size - 0.5) * 360;
			double lat = Math.toDegrees(2 * Math.atan(Math.exp((0.5 - wy / size) * 2 * Math.PI)) - Math.PI / 2);
			return new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
		}
	};

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	/**
	 * The stand-in has no zoom buttons.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public void setSatellite(boolean on) {
		satellite = on;
		invalidate();
	}

	public void setTraffic(boolean on) {
		traffic = on;
		invalidate();
	}

	void setCenter(GeoPoint point) {
		if (point != null) {
			center = point;
			requestLayout();
			invalidate();
		}
	}

	int setZoom(int zoomLevel) {
		zoom = Math.max(1, Math.min(21, zoomLevel));
		requestLayout();
		invalidate();
		return zoom;
	}

	private double worldSize() {
		return 256.0 * (1 << zoom);
	}

	private double worldX(GeoPoint p) {
		return (p.getLongitudeE6() / 1E6 / 360 + 0.5) * worldSize();
	}

	private double worldY(GeoPoint p) {
		double lat = Math.toRadians(p.getLatitudeE6() / 1E6);
		return (0.5 - Math.log(Math.tan(Math.PI / 4 + lat / 2)) / (2 * Math.PI)) * worldSize();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point point = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (lp.point != null) {
				projection.toPixels(lp.point, point);
			} else {
				point.set(0, 0);
			}
			int x = point.x;
			int y = point.y;
			int horizontal = lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK;
			int vertical = lp.alignment & Gravity.VERTICAL_GRAVITY_MASK;
			if (horizontal == Gravity.CENTER_HORIZONTAL) {
				x -= w / 2;
			} else if (horizontal == Gravity.RIGHT) {
				x -= w;
			}
			if (vertical == Gravity.CENTER_VERTICAL) {
				y -= h / 2;
			} else if (vertical == Gravity.BOTTOM) {
				y -= h;
			}
			child.layout(x, y, x + w, y + h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Satellite and traffic mode only change the flat background colour in this stub, whereas
		// the real MapView switches to satellite imagery or adds traffic lines over its map tiles.
		canvas.drawColor(satellite ? 0xFF2F4F3A : traffic ? 0xFFF2E2C4 : 0xFFEAE6DC);
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, true);
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = lastY = y;
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (!dragging && Math.hypot(x - downX, y - downY) > slop) {
				dragging = true;
			}
			if (dragging) {
				setCenter(projection.fromPixels((int) (getWidth() / 2 + lastX - x),
						(int) (getHeight() / 2 + lastY - y)));
				lastX = x;
				lastY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				GeoPoint tapped = projection.fromPixels((int) x, (int) y);
				List<Overlay> layers = new ArrayList<Overlay>(overlays);
				for (int i = layers.size() - 1; i >= 0; i--) {
					if (layers.get(i).onTap(tapped, this)) {
						break;
					}
				}
			}
			break;
		}
		return true;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null, LayoutParams.TOP_LEFT);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}
}

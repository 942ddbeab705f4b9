// Stand-in for the android-wheel library's OnWheelScrollListener (not served by any Maven registry).
package kankan.wheel.widget;

/**
 * Told when the user starts dragging a wheel and when the wheel comes to rest again.
 */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
